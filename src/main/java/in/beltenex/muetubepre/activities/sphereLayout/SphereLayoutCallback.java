package in.beltenex.muetubepre.activities.sphereLayout;

/**
 * Implements SphereLayout.Callback with no members of its own.
 */
class SphereLayoutCallback implements SphereLayout.Callback {
}
