/*
 * Forwards isStandard unchanged to App.isStandardDomain; standardCheckSecondStep makes the
 * identical call.
 */
package `in`.beltenex.muetubepre

suspend fun standardCheckFirstStep(isStandard: Boolean) {
    App.isStandardDomain(isStandard)
}
