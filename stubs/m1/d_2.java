// Stand-in for the crash reporter (Firebase Crashlytics under its build's short names, which no
// served package has). d_2.a() is the reporter; its field a is the core.
package m1;

import q1.p_2;

public class d_2 {
    private static d_2 instance;

    public final p_2 a = new p_2();

    public static synchronized d_2 a() {
        if (instance == null)
            instance = new d_2();
        return instance;
    }
}
