// Stand-in helper for the Android support library's v4 Fragment (not served): what both framework carriers of a
// support fragment (SupportFragmentHost, SupportDialogFragmentHost) offer.
package android.support.v4.app;

interface SupportFragmentLink {
    Fragment getOwner();

    void setOwner(Fragment owner);
}
