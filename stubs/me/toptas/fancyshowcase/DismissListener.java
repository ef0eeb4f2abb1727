// Stand-in for FancyShowCaseView's dismiss listener (not served).
package me.toptas.fancyshowcase;

public interface DismissListener {
    void onDismiss(String id);

    void onSkipped(String id);
}
