/*
 * Builds a binomial probability form in code, sends its values to a remote server, and shows the
 * answer in a dialog. The onCreate method sets up a full-screen window and calls dspScrnMain,
 * which builds two sections of radio buttons and edit boxes. The selected radio IDs are kept in
 * id1 (1 fraction, 2 percent) and id2 (3 single value, 4 range); the radio listeners, focus
 * listeners, calculate button and result text all read them. The calculate button checks the
 * fields for the current modes, builds a query string and passes it through send_sv and request to
 * a ServerAsyncRequest. The reply text enters at response, is parsed as JSON by res_sv and is
 * formatted by res_proc into a dialog.
 */
package jp.eldeza.apli.binomialcalculator;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Random;

import org.json.JSONObject;

/**
 * Single activity that holds all UI state in fields, so the anonymous listeners made in
 * dspScrnMain can read and change it after that method returns.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * FILL_PARENT has the same value as MATCH_PARENT; it is used only for the row layout params of
     * the two radio groups.
     */
    private static final int FP = ViewGroup.LayoutParams.FILL_PARENT;
    private static final int WC = ViewGroup.LayoutParams.WRAP_CONTENT;

    /**
     * Set in onResume and read in onPause. Android always runs onResume before onPause, so the
     * field is set by the time onPause clears the flag.
     */
    private Window window = null;
    private TableLayout tblLayout = null;
    private EditText et11 = null, et12 = null, et13 = null;
    private EditText et21 = null, et22 = null, et23 = null, et24 = null, et25 = null;
    /**
     * Display width in pixels, filled in onCreate from Display.getSize.
     */
    private int SCREEN_WIDTH = 0;
    /**
     * Current mode codes. They equal the IDs given to the radio buttons, so
     * getCheckedRadioButtonId can be stored here directly. id1 is 1 or 2 and id2 is 3 or 4,
     * because only those IDs exist in their groups.
     */
    private int id1 = 1, id2 = 3;
    /**
     * Parsed inputs. -1.0 means the value belongs to the mode that is not selected. The calculate
     * button resets all of them before parsing, and the server still receives every one of them.
     */
    private Double num1_1 = -1.0, num1_2 = -1.0, num1_3 = -1.0;
    private Double num2_1 = -1.0, num2_2 = -1.0, num2_3 = -1.0, num2_4 = -1.0, num2_5 = -1.0;

    /**
     * Built once in dspScrnMain and reused. Each res_proc call replaces the message and calls
     * show, which makes a new dialog.
     */
    private AlertDialog.Builder alertDialog = null;                                                 /// dialog

    /**
     * Created in onCreate on the UI thread, so the Runnables posted by showToastMessage run on
     * that thread.
     */
    private Handler handler = null;
    private String tstMsg = null;
    /**
     * Same object as this. The anonymous classes and ServerAsyncRequest use it where a Context or
     * this activity is needed.
     */
    private MainActivity context = null;

    /**
     * Replaced by a new instance on every request call.
     */
    private ServerAsyncRequest server_async_request = null;
    // The system property binomialcalculator.server, when set, points the app at another server.
    private static String SERVER = System.getProperty( "binomialcalculator.server", "https://calc-apps.example/android_server/binomialcalculator/io.php" );

    // 初期化
    protected void onCreate( Bundle savedInstanceState ) {
        // requestWindowFeature below must run before any content is set, and setContentView only
        // happens at the end of dspScrnMain, so this order must be kept.
        super.onCreate( savedInstanceState );

        context = this;
        handler = new Handler();
        // Removes the flag that forces a non-fullscreen window, then adds FLAG_FULLSCREEN so the
        // status bar is hidden.
        getWindow().clearFlags( WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        getWindow().addFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature( Window.FEATURE_NO_TITLE );                                            // Titleバーを消す
        setTheme(android.R.style.Theme_Holo);
        getWindow().setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);   // ソフトｷｰﾎﾞｰﾄﾞを消す

        // Reads the default display size in pixels. Only the width is kept.
        WindowManager windowManager = (WindowManager)getSystemService( Context.WINDOW_SERVICE );
        Display disp = windowManager.getDefaultDisplay();
        Point pt1 = new Point();
        disp.getSize( pt1 );
        SCREEN_WIDTH = pt1.x;

        // Builds and installs the whole form. The menu handlers later replace it with
        // R.layout.main.
        dspScrnMain( );
    }

    protected void onStart() {  super.onStart();    }

    /**
     * The keep-screen-on flag is only held while the activity is in the foreground, and onPause
     * takes it away again.
     */
    protected void onResume(){
        super.onResume();
        window = getWindow();
        window.addFlags( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON );                          // 画面ｵﾌを防止する
    }

    protected void onPause() {
        super.onPause();
        window.clearFlags( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON );                        // 画面ｵﾌを復旧する
    }

    protected void onStop() {   super.onStop();     }

    protected void onDestroy() {   super.onDestroy();     }

    protected void onRestart() {   super.onRestart();    }

    // メイン画面表示（id1=1等はﾗｼﾞｵﾎﾞﾀﾝID、et11等はｴﾃﾞｨｯﾄﾎﾞｯｸｽ）
    public void dspScrnMain( ) {
        // ﾗｼﾞｵﾎﾞﾀﾝID  1:分数入力   以下同じ
        id1 = 1;
        // Resets both modes to their defaults, fraction input (id1 = 1 on the line above) and
        // single value (3). The edit boxes below are created enabled or disabled to match these
        // defaults, because the radio listeners are attached only after check() has run.
        id2 = 3;

        // The OK button has an empty listener, so pressing it only dismisses the dialog.
        alertDialog = new AlertDialog.Builder(MainActivity.this);
        // タイトル設定
        alertDialog.setTitle("計算結果");
        // 肯定ボタン
        alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        // 全体レイアウト
        LinearLayout LinearLayout01 = new LinearLayout(this);
        LinearLayout01.setGravity(Gravity.CENTER);
        LinearLayout01.setOrientation(LinearLayout.VERTICAL);

        // 【確率】テーブル-------------------------------------------------------------------------------------------------------------
        // 【確率】テーブルレイアウト
        TableLayout tblLayout0 = new TableLayout(this);
        tblLayout0.setBackgroundColor(Color.rgb(200, 100, 100));
        tblLayout0.setGravity(Gravity.CENTER);

        // 【確率】テーブル行
        TableRow tblrow0_0 = new TableRow(this);
        tblrow0_0.setGravity(Gravity.CENTER);

        // 【確率】固定値テキストビュー
        TextView txt20 = new TextView(this);
        txt20.setText("【 確 率 】");
        txt20.setGravity(Gravity.LEFT);
        txt20.setSingleLine();
        txt20.setBackgroundColor(Color.rgb(200, 100, 100));
        txt20.setTextColor(Color.WHITE);
        txt20.setTextSize(16);
        // A fixed 400 px width pushes the Clear button to the right edge of the header row.
        txt20.setWidth(400);
        tblrow0_0.addView(txt20);
        // 【確率】Clearボタン
        Button Clear_btn = new Button(this);
        Clear_btn.setText("Clear");
        tblrow0_0.addView(Clear_btn);
        // 【確率】テーブルに行を追加
        tblLayout0.addView(tblrow0_0);
        // 全体レイアウトに【確率】テーブルを追加
        LinearLayout01.addView(tblLayout0);

        // ラジオボタン１テーブル-------------------------------------------------------------------------------------------------------
        // ラジオボタン１テーブル
        TableLayout tblLayout1 = new TableLayout(this);
        tblLayout1.setBackgroundColor(Color.rgb(200, 100, 100));
        tblLayout1.setGravity(Gravity.CENTER);

        // ラジオボタン１テーブル行
        TableRow tblrow1_0 = new TableRow(this);
        tblrow1_0.setGravity(Gravity.CENTER);

        tblrow1_0.setBackgroundColor(Color.rgb(200, 100, 100));
        // The MATCH_PARENT params let the horizontal RadioGroup fill its table row.
        TableRow.LayoutParams lp = new TableRow.LayoutParams(FP, FP);
        // ラジオグループ
        RadioGroup rdgrp0 = new RadioGroup(this);
        rdgrp0.setOrientation(RadioGroup.HORIZONTAL);

        // 分数入力
        RadioButton radio00 = new RadioButton(this);
        radio00.setTextColor(Color.WHITE);
        radio00.setText("分数入力");
        radio00.setEnabled(true);
        // IDs 1 and 2 are the mode codes that the switch statements on id1 use. Changing them
        // means changing every switch and every focus check on id1.
        radio00.setId(1);
        rdgrp0.addView(radio00);

        // ％入力
        RadioButton radio01 = new RadioButton(this);
        radio01.setTextColor(Color.WHITE);
        radio01.setText("％入力");
        radio01.setEnabled(true);
        radio01.setId(2);
        rdgrp0.addView(radio01);

        // check() runs before the change listener is attached at the end of this section, so no
        // callback fires here. The enabled and background state of the edit boxes comes from how
        // they are created instead.
        rdgrp0.check( id1 );

        tblrow1_0.addView(rdgrp0, lp);

        tblLayout1.addView(tblrow1_0);

        LinearLayout01.addView(tblLayout1);

        // 分数入力　テーブル-----------------------------------------------------------------------------------------------------------
        TableLayout tblLayout2 = new TableLayout(this);
        tblLayout2.setBackgroundColor(Color.rgb(200, 100, 100));
        tblLayout2.setGravity(Gravity.CENTER);

        TableRow tblrow2_0 = new TableRow(this);
        tblrow2_0.setGravity(Gravity.CENTER);

        // 【確率】固定値テキストビュー
        TextView txt21 = new TextView(this);
        txt21.setText("分数入力：");
        txt21.setGravity(Gravity.LEFT);
        txt21.setSingleLine();
        txt21.setBackgroundColor(Color.rgb(200, 100, 100));
        txt21.setTextColor(Color.WHITE);
        txt21.setTextSize(16);
        tblrow2_0.addView(txt21);
        et11 = new EditText(this);
        et11.setText("");
        et11.setGravity(Gravity.LEFT);
        et11.setSingleLine();
        et11.setBackgroundColor(Color.WHITE);
        et11.setEnabled(true);
        et11.setTextColor(Color.BLACK);
        et11.setTextSize(16);
        et11.setWidth(100);
        // TYPE_CLASS_NUMBER asks for a digits-only keyboard. The calculate button still parses
        // with Double.parseDouble and catches failures.
        et11.setInputType(InputType.TYPE_CLASS_NUMBER);
        // A field turns yellow while it has focus. When it loses focus the soft keyboard is
        // hidden, and the background goes back to white only if the field's mode is still
        // selected, so a box in the inactive mode keeps its dark gray.
        et11.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus) {
                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);//IMEを閉じる
                    imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    if (id1 == 1)
                        view.setBackgroundColor(Color.WHITE);
                } else {
                    view.setBackgroundColor(Color.YELLOW);
                }
            }
        });
        tblrow2_0.addView(et11);
        TextView p1 = new TextView(this);
        p1.setText("回 ／ ");
        p1.setGravity(Gravity.LEFT);
        p1.setSingleLine();
        p1.setBackgroundColor(Color.rgb(200, 100, 100));
        p1.setTextColor(Color.WHITE);
        p1.setTextSize(16);
        tblrow2_0.addView(p1);
        et12 = new EditText(this);
        et12.setText("");
        et12.setGravity(Gravity.LEFT);
        et12.setSingleLine();
        et12.setBackgroundColor(Color.WHITE);
        et12.setEnabled(true);
        et12.setTextColor(Color.BLACK);
        et12.setTextSize(16);
        et12.setWidth(100);
        et12.setInputType(InputType.TYPE_CLASS_NUMBER);
        et12.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus) {
                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);//IMEを閉じる
                    imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    if (id1 == 1)
                        view.setBackgroundColor(Color.WHITE);
                } else {
                    view.setBackgroundColor(Color.YELLOW);
                }
            }
        });
        tblrow2_0.addView(et12);
        TextView txt23 = new TextView(this);
        txt23.setText("回");
        txt23.setGravity(Gravity.LEFT);
        txt23.setSingleLine();
        txt23.setBackgroundColor(Color.rgb(200, 100, 100));
        txt23.setTextColor(Color.WHITE);
        txt23.setTextSize(16);
        tblrow2_0.addView(txt23);

        tblLayout2.addView(tblrow2_0);

        LinearLayout01.addView(tblLayout2);

        // ％入力　テーブル-----------------------------------------------------------------------------------------------------------
        TableLayout tblLayout3 = new TableLayout(this);
        tblLayout3.setBackgroundColor(Color.rgb(200, 100, 100));
        tblLayout3.setGravity(Gravity.CENTER);

        TableRow tblrow3_0 = new TableRow(this);
        tblrow3_0.setGravity(Gravity.CENTER);

        // ％入力
        TextView txt30 = new TextView(this);
        txt30.setText("パーセント入力：");
        txt30.setGravity(Gravity.LEFT);
        txt30.setSingleLine();
        txt30.setBackgroundColor(Color.rgb(200, 100, 100));
        txt30.setTextColor(Color.WHITE);
        txt30.setTextSize(16);
        tblrow3_0.addView(txt30);
        et13 = new EditText(this);
        et13.setText("");
        et13.setGravity(Gravity.LEFT);
        et13.setSingleLine();
        // The percent box starts dark gray and disabled because the default probability mode is
        // fraction input.
        et13.setBackgroundColor(Color.DKGRAY);
        et13.setEnabled(false);
        et13.setTextColor(Color.BLACK);
        et13.setTextSize(16);
        et13.setWidth(200);
        et13.setInputType(InputType.TYPE_CLASS_NUMBER);
        et13.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus) {
                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);//IMEを閉じる
                    imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    // This check tests id1 == 2, the opposite of the fraction boxes, because this
                    // box is active only in percent mode.
                    if (id1 == 2)
                        view.setBackgroundColor(Color.WHITE);
                } else {
                    view.setBackgroundColor(Color.YELLOW);
                }
            }
        });
        tblrow3_0.addView(et13);
        TextView txt31 = new TextView(this);
        txt31.setText("％ ");
        txt31.setGravity(Gravity.LEFT);
        txt31.setSingleLine();
        txt31.setBackgroundColor(Color.rgb(200, 100, 100));
        txt31.setTextColor(Color.WHITE);
        txt31.setTextSize(16);
        tblrow3_0.addView(txt31);

        tblLayout3.addView(tblrow3_0);

        LinearLayout01.addView(tblLayout3);

        // Switching mode enables the boxes of the chosen mode and grays out and disables the
        // others. Their text stays, but the calculate button reads only the active boxes.
        rdgrp0.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId ) {
                // -1 means no button is checked, as after clearCheck. In that case id1 keeps its
                // previous value.
                if( group.getCheckedRadioButtonId() != -1 ) {
                    id1 = group.getCheckedRadioButtonId();
                    switch (id1) {
                        case 1:
                            et11.setBackgroundColor(Color.WHITE);
                            et11.setEnabled(true);
                            et12.setBackgroundColor(Color.WHITE);
                            et12.setEnabled(true);
                            et13.setBackgroundColor(Color.DKGRAY);
                            et13.setEnabled(false);
                            break;
                        case 2:
                            et11.setBackgroundColor(Color.DKGRAY);
                            et11.setEnabled(false);
                            et12.setBackgroundColor(Color.DKGRAY);
                            et12.setEnabled(false);
                            et13.setBackgroundColor(Color.WHITE);
                            et13.setEnabled(true);
                            break;
                    }
                }
            }
        });
        // Clears the text of all three probability boxes, in both modes, without changing the
        // selected mode or the colors.
        Clear_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                //　ｸﾘｱｰボタンをクリックしたときの処理
                et11.setText("");
                et12.setText("");
                et13.setText("");
            }
        });

        // 空行-----------------------------------------------------------------------------------------------------------------------
        TableLayout tblLayoutKakko = new TableLayout(this);
        tblLayoutKakko.setBackgroundColor(Color.BLACK);
        tblLayoutKakko.setGravity(Gravity.CENTER);

        TableRow tblrowKakko = new TableRow(this);
        tblrowKakko.setGravity(Gravity.CENTER);

        TextView txtz = new TextView(this);
        txtz.setText("");
        txtz.setHeight(30);
        txtz.setSingleLine();
        txtz.setBackgroundColor(Color.BLACK);

        tblrowKakko.addView(txtz);

        tblLayoutKakko.addView(tblrowKakko);

        LinearLayout01.addView(tblLayoutKakko);

        // 【実測値】テーブル-----------------------------------------------------------------------------------------------------------
        // 【実測値】テーブル
        TableLayout tblLayout4 = new TableLayout(this);
        tblLayout4.setBackgroundColor(Color.rgb(100, 100, 200));
        tblLayout4.setGravity(Gravity.CENTER);

        // 【実測値】テーブル行
        TableRow tblrow4_0 = new TableRow(this);
        tblrow4_0.setGravity(Gravity.CENTER);

        // 【実測値】固定値テキストビュー
        TextView txt40 = new TextView(this);
        txt40.setText("【 実 測 値 】");
        txt40.setGravity(Gravity.LEFT);
        txt40.setSingleLine();
        txt40.setBackgroundColor(Color.rgb(100, 100, 200));
        txt40.setTextColor(Color.WHITE);
        txt40.setTextSize(16);
        txt40.setWidth(400);
        tblrow4_0.addView(txt40);
        // 【実測値】Clearボタン
        Button Clear_btn0 = new Button(this);
        Clear_btn0.setText("Clear");
        tblrow4_0.addView(Clear_btn0);

        tblLayout4.addView(tblrow4_0);

        LinearLayout01.addView(tblLayout4);

        // ラジオボタン２テーブル-------------------------------------------------------------------------------------------------------
        // ラジオボタン２テーブル
        TableLayout tblLayout5 = new TableLayout(this);
        tblLayout5.setBackgroundColor(Color.rgb(100, 100, 200));
        tblLayout5.setGravity(Gravity.CENTER);

        // ラジオボタン２テーブル行
        TableRow tblrow5_0 = new TableRow(this);
        tblrow5_0.setGravity(Gravity.CENTER);

        tblrow5_0.setBackgroundColor(Color.rgb(100, 100, 200));
        TableRow.LayoutParams lp2 = new TableRow.LayoutParams(FP, FP);
        // ラジオグループ２
        RadioGroup rdgrp1 = new RadioGroup(this);
        rdgrp1.setOrientation(RadioGroup.HORIZONTAL);

        // 値入力
        RadioButton radio10 = new RadioButton(this);
        radio10.setTextColor(Color.WHITE);
        radio10.setText("値入力");
        radio10.setEnabled(true);
        // IDs 3 and 4 do not overlap with the first group's 1 and 2, so id2 values can never be
        // mistaken for id1 values.
        radio10.setId(3);
        rdgrp1.addView(radio10);

        // 範囲入力
        RadioButton radio11 = new RadioButton(this);
        radio11.setTextColor(Color.WHITE);
        radio11.setText("範囲入力");
        radio11.setEnabled(true);
        radio11.setId(4);
        rdgrp1.addView(radio11);

        // As with the first group, this check runs before the listener at the end of the range
        // section is attached.
        rdgrp1.check(id2);

        tblrow5_0.addView(rdgrp1, lp2);

        tblLayout5.addView(tblrow5_0);

        LinearLayout01.addView(tblLayout5);

        // 値入力　テーブル-----------------------------------------------------------------------------------------------------------
        TableLayout tblLayout6 = new TableLayout(this);
        tblLayout6.setBackgroundColor(Color.rgb(100, 100, 200));
        tblLayout6.setGravity(Gravity.CENTER);

        TableRow tblrow6_0 = new TableRow(this);
        tblrow6_0.setGravity(Gravity.CENTER);

        // 【実測値】固定値テキストビュー
        TextView txt50 = new TextView(this);
        txt50.setText("値入力：");
        txt50.setGravity(Gravity.LEFT);
        txt50.setSingleLine();
        txt50.setBackgroundColor(Color.rgb(100, 100, 200));
        txt50.setTextColor(Color.WHITE);
        txt50.setTextSize(16);
        tblrow6_0.addView(txt50);
        et21 = new EditText(this);
        et21.setText("");
        et21.setGravity(Gravity.LEFT);
        et21.setSingleLine();
        et21.setBackgroundColor(Color.WHITE);
        et21.setEnabled(true);
        et21.setTextColor(Color.BLACK);
        et21.setTextSize(16);
        et21.setWidth(100);
        et21.setInputType(InputType.TYPE_CLASS_NUMBER);
        et21.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus) {
                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);//IMEを閉じる
                    imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    if (id2 == 3)
                        view.setBackgroundColor(Color.WHITE);
                } else {
                    view.setBackgroundColor(Color.YELLOW);
                }
            }
        });
        tblrow6_0.addView(et21);
        TextView jp1 = new TextView(this);
        jp1.setText("回 ／ ");
        jp1.setGravity(Gravity.LEFT);
        jp1.setSingleLine();
        jp1.setBackgroundColor(Color.rgb(100, 100, 200));
        jp1.setTextColor(Color.WHITE);
        jp1.setTextSize(16);
        tblrow6_0.addView(jp1);
        et22 = new EditText(this);
        et22.setText("");
        et22.setGravity(Gravity.LEFT);
        et22.setSingleLine();
        et22.setBackgroundColor(Color.WHITE);
        et22.setEnabled(true);
        et22.setTextColor(Color.BLACK);
        et22.setTextSize(16);
        et22.setWidth(100);
        et22.setInputType(InputType.TYPE_CLASS_NUMBER);
        et22.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus) {
                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);//IMEを閉じる
                    imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    if (id2 == 3)
                        view.setBackgroundColor(Color.WHITE);
                } else {
                    view.setBackgroundColor(Color.YELLOW);
                }
            }
        });
        tblrow6_0.addView(et22);
        TextView jp2 = new TextView(this);
        jp2.setText("回");
        jp2.setGravity(Gravity.LEFT);
        jp2.setSingleLine();
        jp2.setBackgroundColor(Color.rgb(100, 100, 200));
        jp2.setTextColor(Color.WHITE);
        jp2.setTextSize(16);
        tblrow6_0.addView(jp2);

        tblLayout6.addView(tblrow6_0);

        LinearLayout01.addView(tblLayout6);

        // 範囲入力　テーブル-----------------------------------------------------------------------------------------------------------
        TableLayout tblLayout7 = new TableLayout(this);
        tblLayout7.setBackgroundColor(Color.rgb(100, 100, 200));
        tblLayout7.setGravity(Gravity.CENTER);

        TableRow tblrow7_0 = new TableRow(this);
        tblrow7_0.setGravity(Gravity.CENTER);

        // 範囲入力
        TextView txt70 = new TextView(this);
        txt70.setText("範囲入力：");
        txt70.setGravity(Gravity.LEFT);
        txt70.setSingleLine();
        txt70.setBackgroundColor(Color.rgb(100, 100, 200));
        txt70.setTextColor(Color.WHITE);
        txt70.setTextSize(16);
        tblrow7_0.addView(txt70);
        et23 = new EditText(this);
        et23.setText("");
        et23.setGravity(Gravity.LEFT);
        et23.setSingleLine();
        // The three range boxes start disabled because the default observed mode is single value
        // (id2 == 3).
        et23.setBackgroundColor(Color.DKGRAY);
        et23.setEnabled(false);
        et23.setTextColor(Color.BLACK);
        et23.setTextSize(16);
        et23.setWidth(100);
        et23.setInputType(InputType.TYPE_CLASS_NUMBER);
        et23.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus) {
                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);//IMEを閉じる
                    imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    if (id2 == 4)
                        view.setBackgroundColor(Color.WHITE);
                } else {
                    view.setBackgroundColor(Color.YELLOW);
                }
            }
        });
        tblrow7_0.addView(et23);
        TextView tildr = new TextView(this);
        tildr.setText(" ～ ");
        tildr.setGravity(Gravity.LEFT);
        tildr.setSingleLine();
        tildr.setBackgroundColor(Color.rgb(100, 100, 200));
        tildr.setTextColor(Color.WHITE);
        tildr.setTextSize(16);
        tblrow7_0.addView(tildr);
        et24 = new EditText(this);
        et24.setText("");
        et24.setGravity(Gravity.LEFT);
        et24.setSingleLine();
        et24.setBackgroundColor(Color.DKGRAY);
        et24.setEnabled(false);
        et24.setTextColor(Color.BLACK);
        et24.setTextSize(16);
        et24.setWidth(100);
        et24.setInputType(InputType.TYPE_CLASS_NUMBER);
        et24.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus) {
                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);//IMEを閉じる
                    imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    if (id2 == 4)
                        view.setBackgroundColor(Color.WHITE);
                } else {
                    view.setBackgroundColor(Color.YELLOW);
                }
            }
        });
        tblrow7_0.addView(et24);
        TextView konsu3 = new TextView(this);
        konsu3.setText("回 ／ ");
        konsu3.setGravity(Gravity.LEFT);
        konsu3.setSingleLine();
        konsu3.setBackgroundColor(Color.rgb(100, 100, 200));
        konsu3.setTextColor(Color.WHITE);
        konsu3.setTextSize(16);
        tblrow7_0.addView(konsu3);
        et25 = new EditText(this);
        et25.setText("");
        et25.setGravity(Gravity.LEFT);
        et25.setSingleLine();
        et25.setBackgroundColor(Color.DKGRAY);
        et25.setEnabled(false);
        et25.setTextColor(Color.BLACK);
        et25.setTextSize(16);
        et25.setWidth(100);
        et25.setInputType(InputType.TYPE_CLASS_NUMBER);
        et25.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus) {
                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);//IMEを閉じる
                    imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    if (id2 == 4)
                        view.setBackgroundColor(Color.WHITE);
                } else {
                    view.setBackgroundColor(Color.YELLOW);
                }
            }
        });
        tblrow7_0.addView(et25);
        TextView jp4 = new TextView(this);
        jp4.setText("回");
        jp4.setGravity(Gravity.LEFT);
        jp4.setSingleLine();
        jp4.setBackgroundColor(Color.rgb(100, 100, 200));
        jp4.setTextColor(Color.WHITE);
        jp4.setTextSize(16);
        tblrow7_0.addView(jp4);

        tblLayout7.addView(tblrow7_0);

        LinearLayout01.addView(tblLayout7);

        // Same enable and gray-out logic as the probability group. In range mode all three range
        // boxes become active and both value boxes are disabled.
        rdgrp1.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId ) {
                if( group.getCheckedRadioButtonId() != -1 ) {
                    id2 = group.getCheckedRadioButtonId();
                    switch (id2) {
                        case 3:
                            et21.setBackgroundColor(Color.WHITE);
                            et21.setEnabled(true);
                            et22.setBackgroundColor(Color.WHITE);
                            et22.setEnabled(true);
                            et23.setBackgroundColor(Color.DKGRAY);
                            et23.setEnabled(false);
                            et24.setBackgroundColor(Color.DKGRAY);
                            et24.setEnabled(false);
                            et25.setBackgroundColor(Color.DKGRAY);
                            et25.setEnabled(false);
                            break;
                        case 4:
                            et21.setBackgroundColor(Color.DKGRAY);
                            et21.setEnabled(false);
                            et22.setBackgroundColor(Color.DKGRAY);
                            et22.setEnabled(false);
                            et23.setBackgroundColor(Color.WHITE);
                            et23.setEnabled(true);
                            et24.setBackgroundColor(Color.WHITE);
                            et24.setEnabled(true);
                            et25.setBackgroundColor(Color.WHITE);
                            et25.setEnabled(true);
                            break;
                    }
                }
            }
        });
        // Clears all five observed-value boxes in both modes. The selected mode stays as it is.
        Clear_btn0.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                //　ｸﾘｱｰボタンをクリックしたときの処理
                et21.setText("");
                et22.setText("");
                et23.setText("");
                et24.setText("");
                et25.setText("");
            }
        });

        // 空行-----------------------------------------------------------------------------------------------------------------------
        TableLayout tblLayoutKakko2 = new TableLayout(this);
        tblLayoutKakko2.setBackgroundColor(Color.BLACK);
        tblLayoutKakko2.setGravity(Gravity.CENTER);

        TableRow tblrowKakko2 = new TableRow(this);
        tblrowKakko2.setGravity(Gravity.CENTER);

        TextView txtz2 = new TextView(this);
        txtz2.setText("");
        txtz2.setHeight(30);
        txtz2.setSingleLine();
        txtz2.setBackgroundColor(Color.BLACK);

        tblrowKakko2.addView(txtz2);

        tblLayoutKakko2.addView(tblrowKakko2);

        LinearLayout01.addView(tblLayoutKakko2);

        // calcbtnボタン---------------------------------------------------------------------------------------------------------------
        TableLayout tblLayoutCalcbtn = new TableLayout(this);
        tblLayoutCalcbtn.setBackgroundColor(Color.rgb(100, 200, 100));
        tblLayoutCalcbtn.setGravity(Gravity.CENTER);

        TableRow tblrowCalcbtn = new TableRow(this);
        tblrowCalcbtn.setGravity(Gravity.CENTER);

        Button btn0 = new Button(this);
        // The newline splits the button label over two lines.
        btn0.setText("設定された【確率】のもとで\n【実測値】の状況になる確率は？");
        btn0.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                //　計算ボタンをクリックしたときの処理
                num1_1 = num1_2 = num1_3 = -1.0;
                num2_1 = num2_2 = num2_3 = num2_4 = num2_5 = -1.0;
                // An empty or non-numeric box makes Double.parseDouble throw
                // NumberFormatException. The catch below shows the "not entered or not a number"
                // toast and stops the click.
                try {
                    switch (id1) {
                        case 1:
                            num1_1 = Double.parseDouble(et11.getText().toString());
                            num1_2 = Double.parseDouble(et12.getText().toString());
                            // Fraction mode needs successes above 0 and trials above 0, with
                            // successes not above trials. For example 3 / 10 passes, 0 / 10 is out
                            // of range and 12 / 10 gives the over-100% message.
                            if (num1_1 <= 0) {
                                showToastMessage("確率入力に問題があります（有効範囲外）");
                                return;
                            }
                            if (num1_2 <= 0) {
                                showToastMessage("確率入力に問題があります（有効範囲外）");
                                return;
                            }
                            if (num1_2 < num1_1) {
                                showToastMessage("確率入力に問題があります（１００％を超えている）");
                                return;
                            }
                            break;
                        case 2:
                            num1_3 = Double.parseDouble(et13.getText().toString());
                            // Percent mode accepts 0 < p <= 100. For example 100 passes and both 0
                            // and 100.5 are rejected.
                            if (num1_3 <= 0 || num1_3 > 100) {
                                showToastMessage("確率入力に問題があります（有効範囲外）");
                                return;
                            }
                            break;
                    }
                } catch (Exception e) {
                    showToastMessage("確率入力に問題があります（未入力または数字以外を入力）");

                    return;
                }
                try {
                    switch (id2) {
                        case 3:
                            num2_1 = Double.parseDouble(et21.getText().toString());
                            num2_2 = Double.parseDouble(et22.getText().toString());
                            // Single-value mode allows 0 successes but needs more than 0 trials,
                            // and the successes must not exceed the trials. Unlike range mode,
                            // there is no whole-number check here.
                            if (num2_1 < 0) {
                                showToastMessage("実測値入力に問題があります（有効範囲外）");
                                return;
                            } else if (num2_2 <= 0) {
                                showToastMessage("実測値入力に問題があります（有効範囲外）");
                                return;
                            } else if (num2_2 < num2_1) {
                                showToastMessage("実測値入力に問題があります");
                                return;
                            }
                            break;
                        case 4:
                            num2_3 = Double.parseDouble(et23.getText().toString());
                            num2_4 = Double.parseDouble(et24.getText().toString());
                            num2_5 = Double.parseDouble(et25.getText().toString());
                            // Range mode needs a lower bound of 0 or more and an upper bound and
                            // trial count above 0. The next checks then require whole numbers, an
                            // ordered range and an upper bound no bigger than the trials.
                            if (num2_3 < 0) {
                                showToastMessage("実測値入力に問題があります（有効範囲外）");
                                return;
                            } else if (num2_4 <= 0) {
                                showToastMessage("実測値入力に問題があります（有効範囲外）");
                                return;
                            } else if (num2_5 <= 0) {
                                showToastMessage("実測値入力に問題があります（有効範囲外）");
                                return;
                            }
                            // Math.floor equals the value only for whole numbers. For example 2.0
                            // passes and 2.5 fails.
                            if ( Math.floor(num2_3) != num2_3) {
                                showToastMessage("実測値入力に問題があります（整数のみ）");
                                return;
                            }
                            if ( Math.floor(num2_4) != num2_4) {
                                showToastMessage("実測値入力に問題があります（整数のみ）");
                                return;
                            }
                            if ( Math.floor(num2_5) != num2_5) {
                                showToastMessage("実測値入力に問題があります（整数のみ）");
                                return;
                            }
                            // Order checks. For example 2 to 5 out of 10 passes, 5 to 2 is a
                            // reversed range, and 2 to 5 out of 4 fails because the upper bound
                            // exceeds the trials.
                            if (num2_4 < num2_3) {
                                showToastMessage("実測値入力に問題があります（範囲指定が逆）");
                                return;
                            } else if (num2_5 < num2_4) {
                                showToastMessage("実測値入力に問題があります（１００％を超えている）");
                                return;
                            }
                            break;
                    }
                } catch (Exception e) {
                    showToastMessage("実測値入力に問題があります（未入力または数字以外を入力）");

                    return;
                }
                // Sends all ten values, including the -1.0 sentinels of the unused modes. For
                // example fraction 3/10 with value 2/5 gives
                // "id1=1&num1_1=3.0&num1_2=10.0&num1_3=-1.0&id2=3&num2_1=2.0&num2_2=5.0&num2_3=-1.0&num2_4=-1.0&num2_5=-1.0".
                String str = "id1=" + String.valueOf(id1)
                        + "&num1_1=" + String.valueOf(num1_1)
                        + "&num1_2=" + String.valueOf(num1_2)
                        + "&num1_3=" + String.valueOf(num1_3)
                        + "&id2=" + String.valueOf(id2)
                        + "&num2_1=" + String.valueOf(num2_1)
                        + "&num2_2=" + String.valueOf(num2_2)
                        + "&num2_3=" + String.valueOf(num2_3)
                        + "&num2_4=" + String.valueOf(num2_4)
                        + "&num2_5=" + String.valueOf(num2_5);
                // Only reached when both validation blocks finish without an early return.
                send_sv(str);
            }
        });
        tblrowCalcbtn.addView(btn0);

        tblLayoutCalcbtn.addView(tblrowCalcbtn);

        LinearLayout01.addView(tblLayoutCalcbtn);

        // Installs the finished tree as the screen. The listeners keep their references to the
        // edit boxes through the fields.
        setContentView( LinearLayout01 );                                                           // メイン画面
    }

    // 結果を表示
    public void res_proc( String ans ) {
        String str1 = null;
        String str2 = null;
        // id1 and id2 are always one of the listed codes, so str1 and str2 are set before use.
        switch( id1 ) {
            case 1:
                str1 = "確率" + String.valueOf(num1_1) + " ／ " + String.valueOf(num1_2) + "のもとで";
                break;
            case 2:
                str1 = "確率" + String.valueOf(num1_3) + "％のもとで";
                break;
        }
        switch( id2 ) {
            case 3:
                str2 = "実測値" + String.valueOf(num2_1) + "回 ／ " + String.valueOf(num2_2) + "回の状況になる確率は？";
                break;
            case 4:
                // intValue is safe here because range-mode validation has already required whole
                // numbers. For example 2.0 shows as "2", while single-value mode shows "2.0".
                str2 = "実測値" + String.valueOf(num2_3.intValue()) + "～" + String.valueOf(num2_4.intValue())
                        + "回 ／ " + String.valueOf(num2_5.intValue()) + "回の状況になる確率は？";
                break;
        }

        String msg = "《 計 算 結 果 》\n\n" + str1 + "\n" + str2 + "\n\n" + ans + "%\n";
        alertDialog.setMessage( msg );
        alertDialog.show( );
    }

    // Toast表示
    private void showToastMessage(String msg) {
        tstMsg = msg;
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, tstMsg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    // random値
    public int rand( int max ) {
        Random r = new Random();
        return (r.nextInt( max ));
    }

    // ｻｰﾊﾞｰへ送信
    public void send_sv( String ex ) {
        request(SERVER, ex);
    }

    // ｻｰﾊﾞｰから結果を受信
    public void res_sv( JSONObject json ) {
        String aa1 = "計算不可";
        try { aa1 = "" + json.getString("ans"); } catch( Exception e ) { }
        res_proc( aa1 );
    }

    // async非同期
    public void request( String URL, String ex ) {
        server_async_request = new ServerAsyncRequest( context );
        server_async_request.execute( URL, ex );
    }

    // ｻｰﾊﾞｰからの結果を返してもらう(非同期機能から呼ばれる関数）
    public void response( StringBuffer ex ) {
        JSONObject json = null;
        try { json = new JSONObject( ex.toString() ); } catch( Exception e ) { }
        res_sv( json );
    }

    // --------------------------------------------オプションメニュー
    public boolean onCreateOptionsMenu(Menu menu){
        menu.add(0, 1, 0, "プライバシーポリシー");
        menu.add(0, 2, 0, "CalcApps Home Page");
        return true;
    }

    //オプションメニューの項目選択時のコールバック
    public boolean onOptionsItemSelected(MenuItem item){
        // Both items replace the whole form with R.layout.main and load a page into its WebView.
        // The form built in dspScrnMain is no longer on screen after this.
        int id = item.getItemId();
        switch(id){
            case 1:
                context.setContentView(R.layout.main);
                WebView webview1 = context.findViewById( R.id.webview );
                webview1.loadUrl("https://calc-apps.example/android_appli/ex/privacy_policy.html");
                break;
            case 2:
                context.setContentView(R.layout.main);
                WebView webview2 = context.findViewById( R.id.webview );
                // JavaScript is turned on only for the second page. The privacy policy page loads
                // with the WebView's default settings.
                webview2.getSettings().setJavaScriptEnabled(true);
                webview2.loadUrl("https://calc-apps.example/home/");
                break;
        }
        return true;
    }

    public boolean onPrepareOptionsMenu(Menu menu){
        return true;
    }
}
