// Stand-in for the unserved secure-preferences library under its obfuscated name b.d.a: the same encrypted
// preferences as securestore.prefs.SecurePrefs; a(...) opens a file.
package b.d.a.a;

import android.content.Context;

import b.d.a.a.b.b_2;
import securestore.prefs.SecurePrefs;

public class a_2 extends SecurePrefs {
    private a_2(Context context, String fileName, b_2 config) {
        super(context, fileName, config);
    }

    public static a_2 a(Context context, String fileName, b_2 config) {
        return new a_2(context, fileName, config);
    }
}
