// Part of the stand-in for the app's backend: certification (identity, face, enterprise).
package backend;

final class VerifyApi {

    private VerifyApi() {
    }

    static void install(BackendServer server) {
    }
}
