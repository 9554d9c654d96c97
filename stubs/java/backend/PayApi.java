// Part of the stand-in for the app's backend: payments, wallet, account flow, collection QR codes.
package backend;

final class PayApi {

    private PayApi() {
    }

    static void install(BackendServer server) {
    }
}
