// Part of the stand-in for the app's backend: orders: posting, the worker's and the employer's sides, messages, settlement.
package backend;

final class OrderApi {

    private OrderApi() {
    }

    static void install(BackendServer server) {
    }
}
