/*
 * Runs one form POST off the main thread and hands the reply body to MainActivity. doInBackground
 * opens the connection, writes the body, then reads the reply into a StringBuffer. After the task
 * ends, onPostExecute passes that buffer on.
 */
package jp.eldeza.apli.binomialcalculator;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * The background request to the calculation server. execute(URL, ex) posts the form fields ex to
 * URL, and the reply is handed to MainActivity.response on the main thread. When the server can't
 * be reached the reply is empty, and the app then shows its fallback text.
 */
public class ServerAsyncRequest extends AsyncTask<String, Void, StringBuffer> {
    private MainActivity context = null;

    public ServerAsyncRequest( MainActivity context ) {
        this.context = context;
    }

    // ｻｰﾊﾞｰへ送信して結果を受け取る
    protected StringBuffer doInBackground( String... params ) {
        StringBuffer sb = new StringBuffer();
        HttpURLConnection con = null;
        try {
            // params must hold the URL at index 0 and the URL-encoded body at index 1. A missing
            // one throws inside the try, so it also ends as an empty reply.
            con = (HttpURLConnection) new URL( params[0] ).openConnection();
            con.setRequestMethod( "POST" );
            con.setDoOutput( true );
            con.setRequestProperty( "Content-Type", "application/x-www-form-urlencoded" );
            try ( OutputStream os = con.getOutputStream() ) {
                os.write( params[1].getBytes( StandardCharsets.UTF_8 ) );
            }
            // getInputStream throws for an HTTP error status such as 404 or 500, so an error page
            // is also reported as an empty reply.
            try ( BufferedReader br = new BufferedReader( new InputStreamReader( con.getInputStream(), StandardCharsets.UTF_8 ) ) ) {
                String line;
                while ( (line = br.readLine()) != null ) {
                    // readLine strips line endings, so a reply of several lines arrives joined
                    // with no separator.
                    sb.append( line );
                }
            }
        } catch( Exception e ) {
            // Whatever was read is dropped, so that a broken reply is handled like no reply.
            sb.setLength( 0 );
        } finally {
            if ( con != null ) con.disconnect();
        }
        return sb;
    }

    // 結果をMainActivityへ返す
    protected void onPostExecute( StringBuffer result ) {
        // result is never null here; at worst it is an empty buffer.
        context.response( result );
    }
}
