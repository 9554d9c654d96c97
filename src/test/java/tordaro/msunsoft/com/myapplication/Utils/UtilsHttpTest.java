/*
 * Checks Utils' HTTP helpers against a JDK HttpServer on loopback that records the Authorization
 * header and returns the same JSON body on every path, with 200 only for /uc/users/current and 404
 * elsewhere. Each test fires a request, then Wait.until idles the main looper until a callback has
 * stored its outcome in the fields below.
 */
package tordaro.msunsoft.com.myapplication.Utils;

import android.content.Context;

import com.lidroid.xutils.exception.HttpException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.Callable;

import tordaro.msunsoft.com.myapplication.Interface.AsyncTaskInterface;
import tordaro.msunsoft.com.myapplication.Interface.HttpInterFace;
import tordaro.msunsoft.com.myapplication.Wait;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class UtilsHttpTest {

    /**
     * JUnit makes a new instance per test, so these fields all start null.
     */
    private HttpServer server;
    private String authorization;
    private String answer;
    private String failure;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system choose; a backlog of 0 means the default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws java.io.IOException {
                // Headers normalises key case, so the lowercase name still finds the Authorization
                // header.
                authorization = exchange.getRequestHeaders().getFirst("authorization");
                // The status depends only on the path; a 404 still carries the JSON body.
                int code = exchange.getRequestURI().getPath().equals("/uc/users/current") ? 200 : 404;
                byte[] body = "{\"success\":true,\"data\":{\"name\":\"张三\"}}".getBytes("UTF-8");
                // The length is the UTF-8 byte count, not the character count: the two Chinese
                // characters take six bytes.
                exchange.sendResponseHeaders(code, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
        // The trailing slash lets tests append paths without one.
        GlobalVar.httpUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        GlobalVar.token_type = "Bearer ";
        // With the type's trailing space these make "Bearer t0k", the header asserted below.
        GlobalVar.access_token = "t0k";
    }

    @After
    public void stopServer() {
        // Stops at once with no grace period.
        server.stop(0);
    }

    private HttpInterFace.HttpCallBack callBack() {
        return new HttpInterFace.HttpCallBack() {
            public void onStart() {
            }

            public void onLoading(long total, long current, boolean isUploading) {
            }

            public void onSuccess(String result) {
                answer = result;
            }

            public void onFailure(HttpException error, String msg) {
                // Joins code and message, e.g. 404 and the reason phrase give "404 Not Found".
                failure = error.getExceptionCode() + " " + msg;
            }

            public void onCancelled() {
            }
        };
    }

    @Test
    public void getTokenresultSendsTheTokenAndHandsBackTheBody() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Utils.getTokenresult(context, GlobalVar.httpUrl + "uc/users/current", callBack());
        Wait.until(new Callable<Boolean>() {
            public Boolean call() {
                return answer != null;
            }
        });
        assertEquals("Bearer t0k", authorization);
        assertEquals("{\"success\":true,\"data\":{\"name\":\"张三\"}}", answer);
    }

    @Test
    public void anErrorStatusGoesToOnFailure() throws Exception {
        // The unmatched path draws a 404; answer staying null shows onSuccess never ran.
        Utils.postTokenResult(RuntimeEnvironment.getApplication(), GlobalVar.httpUrl + "nothing", "", callBack());
        Wait.until(new Callable<Boolean>() {
            public Boolean call() {
                return failure != null;
            }
        });
        assertEquals(null, answer);
        assertEquals("404 Not Found", failure);
    }

    @Test
    public void aBodyWithoutResultGoesToOnFailure() throws Exception {
        // A builder because the anonymous callback cannot reassign a local; both outcomes append,
        // so the order of the two answers does not matter.
        final StringBuilder calls = new StringBuilder();
        AsyncTaskInterface.OnHttpCallBack callBack = new AsyncTaskInterface.OnHttpCallBack() {
            public void onStart() {
            }

            public void onLoading(long total, long current, boolean isUploading) {
            }

            public void onSuccess(String result, boolean success, String msg) {
                calls.append("success ");
            }

            public void onFailure(HttpException error, String msg) {
                calls.append("failure ");
            }

            public void onCancelled() {
            }
        };
        Context context = RuntimeEnvironment.getApplication();
        // Both calls hit the 200 path, whose body has success and data but no result entry.
        Utils.get(context, GlobalVar.httpUrl + "uc/users/current", callBack);
        Utils.post(context, GlobalVar.httpUrl + "uc/users/current", "{}", callBack);
        Wait.until(new Callable<Boolean>() {
            public Boolean call() {
                // Length alone stops the wait once both callbacks have run: "success failure " is
                // also 16 characters, so the assertEquals below is what checks both went to
                // onFailure.
                return calls.length() == "failure failure ".length();
            }
        });
        assertEquals("failure failure ", calls.toString());
    }
}
