package audio.fairytales.arabian;

import android.app.Application;
import android.content.Context;

import t6.c_2;

import w6.d_2;
import w6.e_2;

import x6.g_2;

public class AudioStreamerApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        // Application.onCreate runs before any activity is created, so this setup is in place
        // before the first screen starts.
        initImageLoader(getApplicationContext());
    }

    public static void initImageLoader(Context context) {
        e_2.b_2 config = new e_2.b_2(context);
        config.z(3);
        config.u();
        config.v(new c_2());
        config.w(52428800);
        config.y(g_2.LIFO);
        config.A();
        d_2.g().h(config.t());
    }
}
