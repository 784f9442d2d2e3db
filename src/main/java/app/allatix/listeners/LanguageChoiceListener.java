/*
 * Handles a tap in the language-choice dialog. It closes the dialog and then passes a language
 * index to selectLanguage on the sight screen, based on which option view was tapped.
 */
package app.allatix.listeners;

import android.app.Dialog;
import android.view.View;

import com.calvaza.android.tabs.main.self_guided.SfgAllaTixViewActivity;
import com.calvaza.android.u31.R;

public class LanguageChoiceListener implements View.OnClickListener {
    private final SfgAllaTixViewActivity activity;
    private final Dialog dialog;

    public LanguageChoiceListener(SfgAllaTixViewActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // The dialog is dismissed before the id is checked, so even an unmatched view closes it.
        dialog.dismiss();
        // Indexes are not in list order: English 0, German 1, French 2, Spanish 3, Russian 4.
        switch (v.getId()) {
            case R.id.english_language:
                SfgAllaTixViewActivity.selectLanguage(activity, 0);
                break;
            case R.id.french_language:
                SfgAllaTixViewActivity.selectLanguage(activity, 2);
                break;
            case R.id.german_language:
                SfgAllaTixViewActivity.selectLanguage(activity, 1);
                break;
            case R.id.russian_language:
                SfgAllaTixViewActivity.selectLanguage(activity, 4);
                break;
            case R.id.spanish_language:
                SfgAllaTixViewActivity.selectLanguage(activity, 3);
                break;
            // Any other view id selects nothing.
            default:
                break;
        }
    }
}
