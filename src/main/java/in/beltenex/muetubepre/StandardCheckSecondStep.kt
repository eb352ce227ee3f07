/*
 * Same call as standardCheckFirstStep: passes isStandard straight to App.isStandardDomain.
 */
package `in`.beltenex.muetubepre

suspend fun standardCheckSecondStep(isStandard: Boolean) {
    App.isStandardDomain(isStandard)
}
