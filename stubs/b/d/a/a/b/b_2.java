// Stand-in for the unserved secure-preferences library under its obfuscated name b.d.a: the same config as
// securestore.prefs.crypto.CryptoConfig; a_2 is its builder, a() builds.
package b.d.a.a.b;

import securestore.prefs.crypto.CryptoConfig;

public class b_2 extends CryptoConfig {
    b_2(String password) {
        super(password);
    }

    public static class a_2 {
        private final String password;

        public a_2(String password) {
            this.password = password;
        }

        public b_2 a() {
            return new b_2(password);
        }
    }
}
