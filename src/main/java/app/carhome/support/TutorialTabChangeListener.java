/*
 * Reacts to tab changes in the tutorial and update-wizard dialogs, and relabels the Next button as
 * Finish on the last tab. For the tutorial, it dims the CarHome screen and returns the views each
 * tab describes to full opacity. On the final tab it restores the whole screen.
 */
package app.carhome.support;

import android.app.DialogFragment;
import android.widget.TabHost;

import zennevik.carhome.CarHome;
import zennevik.carhome.TutorialFragment;
import zennevik.carhome.UpdateWizardFragment;

public final class TutorialTabChangeListener implements TabHost.OnTabChangeListener {
   public final int kind;
   public final DialogFragment dialog;
   public TutorialTabChangeListener(DialogFragment dialog, int kind) {
      this.kind = kind;
      this.dialog = dialog;
   }
   
   public void onTabChanged(String tabId)
   {
      // kind selects the dialog: 0 is a TutorialFragment, any other value an UpdateWizardFragment,
      // and dialog is cast to match.
      switch (kind)
      {
      // Each named tab dims everything first, then raises only its own views to alpha 1. Unknown
      // tab ids just dim.
      case 0:
       TutorialFragment tutorialDialog = (TutorialFragment) dialog;
      if (tabId.equals("Tab 2")) {
         TutorialFragment.dimCarHome();
         CarHome.instanceRef.get().tab2FirstView.setAlpha(1.0f);
         CarHome.instanceRef.get().tab2SecondView.setAlpha(1.0f);
         CarHome.instanceRef.get().tab2ThirdView.setAlpha(1.0f);
      } else if (tabId.equals("Tab 3")) {
         TutorialFragment.dimCarHome();
         CarHome.instanceRef.get().tab3View.setAlpha(1.0f);
      } else if (tabId.equals("Tab 3b")) {
         TutorialFragment.dimCarHome();
         CarHome.instanceRef.get().tab3View.setAlpha(1.0f);
         CarHome.instanceRef.get().tab4View.setAlpha(1.0f);
      } else if (tabId.equals("Tab 4")) {
         TutorialFragment.dimCarHome();
         CarHome.instanceRef.get().tab4View.setAlpha(1.0f);
         // When an extra tab follows, Tab 5 receives the Finish label instead.
         if (!tutorialDialog.hasExtraTab) {
            tutorialDialog.nextButton.setText("Finish");
         }
      } else if (tabId.equals("Tab 5")) {
         TutorialFragment.restoreCarHomeAlpha();
         tutorialDialog.nextButton.setText("Finish");
      } else
         TutorialFragment.dimCarHome();
      break;
      default:
         {
            // The condition holds only for "Tab 4", since the other checks follow from it. The
            // cast happens only in that case.
            if (!tabId.equals("Tab 2") && !tabId.equals("Tab 3") && !tabId.equals("Tab 3b") && tabId.equals("Tab 4")) {
               UpdateWizardFragment updateFragment = (UpdateWizardFragment)dialog;
               updateFragment.nextButton.setText("Finish");
            }
            break;
         }
      }
      
   }
   
}
