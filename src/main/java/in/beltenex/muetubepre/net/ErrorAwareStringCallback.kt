/*
 * Implements n_2 over String; both overrides discard their arguments and do nothing.
 */
package `in`.beltenex.muetubepre.net

class ErrorAwareStringCallback : g.l.b.a.b.n_2<String> {
    override fun b(error: g.l.b.a.b.l_2) {
        // Errors are ignored.
    }

    override fun a(result: String?) {
    }
}
