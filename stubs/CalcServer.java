package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * A stand-in for the app's calculation server (io.php), which can't be had. It answers a POST of
 * the app's form fields to /android_server/binomialcalculator/io.php with {"ans": "..."}: the
 * binomial probability of the observed result, in percent. Without a usable answer, such as for a
 * count that is not a whole number, it replies {} and the app shows its fallback text.
 * Alone: java stubs/CalcServer.java PORT
 */
public class CalcServer {
    public static final String PATH = "/android_server/binomialcalculator/io.php";

    private final HttpServer server;

    public CalcServer( int port ) throws IOException {
        server = HttpServer.create( new InetSocketAddress( "127.0.0.1", port ), 0 );
        server.createContext( PATH, this::handle );
        server.start();
    }

    public void stop() {
        server.stop( 0 );
    }

    public static void main( String[] args ) throws IOException {
        new CalcServer( Integer.parseInt( args[0] ) );
        System.out.println( "http://127.0.0.1:" + args[0] + PATH );
    }

    private void handle( HttpExchange ex ) throws IOException {
        String body = new String( ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8 );
        Map<String, String> f = new HashMap<>();
        for ( String pair : body.split( "&" ) ) {
            String[] kv = pair.split( "=", 2 );
            if ( kv.length == 2 ) f.put( kv[0], URLDecoder.decode( kv[1], StandardCharsets.UTF_8 ) );
        }
        String reply = "{}";
        try {
            double ans = answer( f ) * 100;
            if ( !Double.isNaN( ans ) ) reply = "{\"ans\": \"" + ans + "\"}";
        } catch ( RuntimeException e ) {
            // Missing or non-numeric fields: no answer.
        }
        byte[] out = reply.getBytes( StandardCharsets.UTF_8 );
        ex.getResponseHeaders().set( "Content-Type", "application/json" );
        ex.sendResponseHeaders( 200, out.length );
        try ( OutputStream os = ex.getResponseBody() ) {
            os.write( out );
        }
    }

    /** The probability asked for by the fields, or NaN where there is none. */
    static double answer( Map<String, String> f ) {
        double p;
        switch ( f.get( "id1" ) ) {
            case "1": p = num( f, "num1_1" ) / num( f, "num1_2" ); break;
            case "2": p = num( f, "num1_3" ) / 100; break;
            default: return Double.NaN;
        }
        switch ( f.get( "id2" ) ) {
            case "3": return range( num( f, "num2_1" ), num( f, "num2_1" ), num( f, "num2_2" ), p );
            case "4": return range( num( f, "num2_3" ), num( f, "num2_4" ), num( f, "num2_5" ), p );
            default: return Double.NaN;
        }
    }

    private static double num( Map<String, String> f, String name ) {
        return Double.parseDouble( f.get( name ) );
    }

    /** P(lo <= X <= hi) for X ~ Binomial(n, p), summed in logarithms so that large n stays finite. */
    static double range( double lo, double hi, double n, double p ) {
        if ( !whole( lo ) || !whole( hi ) || !whole( n ) || lo < 0 || hi < lo || n < hi || !(p >= 0 && p <= 1) )
            return Double.NaN;
        double sum = 0;
        for ( double k = lo; k <= hi; k++ ) {
            double log = logGamma( n + 1 ) - logGamma( k + 1 ) - logGamma( n - k + 1 )
                    + times( k, Math.log( p ) ) + times( n - k, Math.log1p( -p ) );
            sum += Math.exp( log );
        }
        return Math.min( sum, 1 );
    }

    private static boolean whole( double x ) {
        return Math.floor( x ) == x && !Double.isInfinite( x );
    }

    // count * log, where no trials contribute nothing even when log is -Infinity
    private static double times( double count, double log ) {
        return count == 0 ? 0 : count * log;
    }

    private static final double[] LANCZOS = { 0.99999999999980993, 676.5203681218851, -1259.1392167224028,
            771.32342877765313, -176.61502916214059, 12.507343278686905, -0.13857109526572012,
            9.9843695780195716e-6, 1.5056327351493116e-7 };

    /** log Γ(x) for x >= 1, by the Lanczos approximation (g = 7). */
    private static double logGamma( double x ) {
        x -= 1;
        double a = LANCZOS[0];
        double t = x + 7.5;
        for ( int i = 1; i < LANCZOS.length; i++ ) a += LANCZOS[i] / (x + i);
        return 0.5 * Math.log( 2 * Math.PI ) + (x + 0.5) * Math.log( t ) - t + Math.log( a );
    }
}
