package cn.com.dorrario.dfp.android.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;

import cn.com.dorrario.dfp.android.FRMS;

import java.util.concurrent.FutureTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The app's part, run under Robolectric: mvn -q -pl android -am test -Dtest=FingerprintExample
 * -Ddfp.url=http://127.0.0.1:PORT/dfp, with the fingerprint server stand-in listening on PORT.
 */
@RunWith(RobolectricTestRunner.class)
public class FingerprintExample {

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // An app gives its CUST_ID as <meta-data> in its manifest.
        Bundle metaData = new Bundle();
        metaData.putString("CUST_ID", "example-customer");
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData = metaData;

        FRMS frms = FRMS.getInstance();
        frms.startup(app);
        frms.setURL(System.getProperty("dfp.url"));
        frms.setFailPolicy(3, 5000);

        // get(timeout) waits, so it runs on a worker thread while the main looper delivers the answer.
        FutureTask<String> get = new FutureTask<>(() -> frms.get(5000));
        new Thread(get).start();
        while (!get.isDone()) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        System.out.println("fingerprint: " + get.get());
        System.out.println("features: " + frms.getFeatures());
        frms.shutdown();
    }
}
