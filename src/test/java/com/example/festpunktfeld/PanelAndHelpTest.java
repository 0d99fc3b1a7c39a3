/*
 * Tests the sliding panel and the help dialog. The panel test clicks the header and lets two
 * seconds of looper time run the animation before reading the height. The help tests open the
 * dialog through button_info and check that the chapter bar and body are built in step. They also
 * check that the bar marks the chapter being scrolled, that a tap on the bar scrolls to a chapter,
 * and that links in the text act on the main screen.
 */
package com.example.festpunktfeld;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

public class PanelAndHelpTest extends AppTestBase {

    private static void animate() {
        // Two seconds of looper time covers the fold and scroll animations, so their end state is
        // what gets read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void aTapOnTheHeaderFoldsTheTabsAwayAndBack() {
        start(true);
        View panel = activity.findViewById(R.id.sliding_panel);
        // The unfolded height is saved to compare against after folding back.
        int height = panel.getHeight();
        assertTrue(height > 0);

        activity.findViewById(R.id.header).performClick();
        animate();
        assertEquals(0, panel.getHeight());

        activity.findViewById(R.id.header).performClick();
        animate();
        assertEquals(height, panel.getHeight());
    }

    private Dialog openHelp() {
        start(true);
        activity.findViewById(R.id.button_info).performClick();
        idle();
        return ShadowDialog.getLatestDialog();
    }

    /** The content paragraph of a chapter (0-based) and its n-th link. */
    private static ClickableSpan link(Dialog help, int chapter, int paragraph, String word) {
        // Each chapter is a LinearLayout under scrollViewLinear_info whose child 0 is its title,
        // followed by paragraphs and images.
        LinearLayout layout = (LinearLayout) ((LinearLayout) help.findViewById(R.id.scrollViewLinear_info)).getChildAt(chapter);
        Spanned text = (Spanned) ((TextView) layout.getChildAt(paragraph)).getText();
        // The link is picked by the exact text it covers, not by position; the first span whose
        // text equals word wins.
        for (ClickableSpan span : text.getSpans(0, text.length(), ClickableSpan.class)) {
            if (text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString().equals(word)) return span;
        }
        // The message includes the whole paragraph, so a failure shows which links were there.
        throw new AssertionError("no link " + word + " in " + text);
    }

    @Test
    public void theHelpDialogBuildsItsChaptersInOrderWithTextsLinksAndTheImprintImage() {
        Dialog help = openHelp();
        assertTrue(help.isShowing());
        String[] titles = {"Karte", "Punktsuche", "Punktinformationen", "Messungen", "Filter", "Sprachen", "Impressum"};
        LinearLayout bar = help.findViewById(R.id.horizontal_chapter_layout);
        LinearLayout body = help.findViewById(R.id.scrollViewLinear_info);
        // The bar and the body each hold one child per chapter, in the same order.
        assertEquals(titles.length, bar.getChildCount());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], ((TextView) bar.getChildAt(i)).getText().toString());
            assertEquals(titles[i], ((TextView) ((LinearLayout) body.getChildAt(i)).getChildAt(0)).getText().toString());
        }
        LinearLayout map = (LinearLayout) body.getChildAt(0);
        assertEquals(4, map.getChildCount()); // title and three paragraphs
        // No raw '#' is left in the built paragraph.
        assertFalse(((TextView) map.getChildAt(2)).getText().toString().contains("#"));
        link(help, 0, 2, "Punktinformationen"); // *tab_pointinfo* names the chapter
        LinearLayout imprint = (LinearLayout) body.getChildAt(6);
        assertTrue(imprint.getChildAt(2) instanceof ImageView); // right after paragraph 1
        // The imprint holds its title, the first paragraph, the image and one more child.
        assertEquals(4, imprint.getChildCount());
    }

    /** The bar marks the chapter being read in 18 sp, the others in 14 sp (1 px each here). */
    private static float size(View title) {
        return ((TextView) title).getTextSize();
    }

    @Test
    public void theChapterBarFollowsTheScrollingAndJumpsOnATap() {
        Dialog help = openHelp();
        NestedScrollView scroll = help.findViewById(R.id.scrollView);
        LinearLayout bar = help.findViewById(R.id.horizontal_chapter_layout);
        View pointInfo = ((LinearLayout) help.findViewById(R.id.scrollViewLinear_info)).getChildAt(2);
        int titleHeight = ((LinearLayout) pointInfo).getChildAt(0).getHeight();

        // Scrolling just past the title of point info, chapter 2, makes it the chapter being read,
        // so its bar entry grows to 18 while Karte drops to 14.
        scroll.scrollTo(0, pointInfo.getTop() + titleHeight);
        idle();
        assertEquals(18, size(bar.getChildAt(2)), 0);
        assertEquals(14, size(bar.getChildAt(0)), 0);

        bar.getChildAt(0).performClick();
        animate();
        // After the tap, chapter 0 is scrolled so its content starts at the top, one title height
        // down.
        assertEquals(titleHeight, scroll.getScrollY());
    }

    @Test
    public void linksActOnTheMainScreen() {
        Dialog help = openHelp();
        // The Messungen link in chapter 3 closes the help and selects tab 1.
        link(help, 3, 1, "Messungen").onClick(null);
        idle();
        assertFalse(help.isShowing());
        assertEquals(1, ((TabLayout) activity.findViewById(R.id.tab_layout)).getSelectedTabPosition());

        // The Suchfeld link in chapter 1 folds the panel away and focuses the search field once
        // the animation ends.
        link(help, 1, 1, "Suchfeld").onClick(null);
        animate();
        assertFalse(activity.tabAusgeklappt);
        assertTrue(activity.findViewById(R.id.search_point).hasFocus());
    }
}
