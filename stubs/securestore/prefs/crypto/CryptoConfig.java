// Stand-in for the unserved secure-preferences library: the password its values are encrypted with.
package securestore.prefs.crypto;

public class CryptoConfig {
    public final String password;

    protected CryptoConfig(String password) {
        this.password = password;
    }

    public static class Builder {
        private final String password;

        public Builder(String password) {
            this.password = password;
        }

        public CryptoConfig build() {
            return new CryptoConfig(password);
        }
    }
}
