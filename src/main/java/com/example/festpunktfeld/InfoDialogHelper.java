/*
 * Builds a scrollable help dialog whose chapters are assembled at runtime from two typed-array
 * resources. Each title entry becomes a bold heading in the vertical content and a small label in
 * a horizontal bar, and each content entry pulls in numbered string resources plus optional
 * matching drawables. Inline markers in those strings become colored clickable text that either
 * scrolls the dialog to another chapter or closes it and drives controls of the hosting
 * MainActivity. On every scroll the chapter positions are re-read, the chapter whose body has
 * reached the top is found, and its bar label is enlarged, bolded and centered. The Chapter list
 * and the currently highlighted chapter are the state these steps share.
 */
package com.example.festpunktfeld;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowMetrics;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;

/**
 * All building happens in the constructor; afterwards callers only use show, dismiss and
 * getChapterByTitle.
 */
public class InfoDialogHelper {
    private Dialog dialog;
    private NestedScrollView scrollView;
    private LinearLayout scrollViewLinear_info;
    private LinearLayout horizontalChapterLayout;
    private HorizontalScrollView horizontalScrollView;
    /**
     * Filled once by createChapters in title-array order; index 0 is the chapter used for the
     * initial scroll and for the scrolled-to-top case.
     */
    private List<Chapter> chapters = new ArrayList<>();
    /**
     * Stays null until a layout or scroll callback first finds a top chapter; it is used only to
     * skip restyling when the top chapter has not changed.
     */
    private Chapter currentChapter; // aktuelles Kapitel
    /**
     * Must be a MainActivity, because setupDialog casts it.
     */
    private Context context;
    /**
     * Target of the inline link actions, which read and write its fields directly.
     */
    MainActivity mainActivity;

    /**
     * The build runs synchronously, so every chapter view exists before the dialog is shown or
     * laid out.
     */
    public InfoDialogHelper(Context context) {
        dialog = new Dialog(context);
        // The content view has to be set before setupDialog, which looks up its container views by
        // id.
        dialog.setContentView(R.layout.dialog_info);
        this.context = context;

        setupDialog();
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    /**
     * Order: find containers, attach the scroll and one-time layout listeners, size the window,
     * then build the chapters.
     */
    private void setupDialog() {
        // Throws ClassCastException if the dialog was created with any other Context.
        mainActivity = (MainActivity) context;

        scrollView = dialog.findViewById(R.id.scrollView);
        scrollViewLinear_info = dialog.findViewById(R.id.scrollViewLinear_info);
        horizontalChapterLayout = dialog.findViewById(R.id.horizontal_chapter_layout);
        horizontalScrollView = dialog.findViewById(R.id.horizontalScrollView);

        // Positions are refreshed before the highlight update because
        // updateHorizontalChapterLayout works from the cached top and bottom values.
        scrollView.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) (v, scrollX, scrollY, oldScrollX, oldScrollY) -> {
            updateChapterPositions(); // Methode, um die Positionen der Kapitel zu aktualisieren
            updateHorizontalChapterLayout(); // Methode zum Markieren des aktuellen Kapitels
        });

        // Dialog-Größe anpassen
        Window window = dialog.getWindow();
        // When getWindow returns null, the dialog keeps its layout size and gets no outside-touch
        // handling.
        if (window != null) {
            // aktuelle Fenstergröße (Windowmetrics.getBounds().width) des Geräts herausfinden
            WindowManager windowManager = window.getWindowManager();
            // getCurrentWindowMetrics exists from API level 30 on, so this path needs at least
            // that level.
            WindowMetrics windowMetrics = windowManager.getCurrentWindowMetrics();
            Rect bounds = windowMetrics.getBounds();
            int screenWidth = bounds.width();
            int screenHeight = bounds.height();
            double widthFactor = 0.8;  // 80% der Bildschirmbreite
            double heightFactor = 0.7; // 70% der Bildschirmhöhe

            // Example: a 1080 by 2400 window gives 864 by 1680; the cast truncates any fraction.
            int dialogWidth = (int) (screenWidth * widthFactor);
            int dialogHeight = (int) (screenHeight * heightFactor);

            // The attributes object is changed in place and written back with setAttributes so the
            // new size takes effect.
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.width = dialogWidth;
            layoutParams.height = dialogHeight;
            window.setAttributes(layoutParams);

            // Touch-Listener für das Fenster, um das Schließen des Dialogs zu ermöglichen
            View decorView = window.getDecorView();
            decorView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Only press events are checked; moves and releases fall through to false, so
                    // child views still receive them.
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        Rect windowRect = new Rect();
                        decorView.getWindowVisibleDisplayFrame(windowRect);
                        Rect dialogRect = new Rect();
                        dialog.getWindow().getDecorView().getHitRect(dialogRect);
                        // A press whose point lies outside the decor view's hit rectangle closes
                        // the dialog and is consumed.
                        if (!dialogRect.contains((int) event.getX(), (int) event.getY())) {
                            dismiss();
                            return true;
                        }
                    }
                    return false;
                }
            });
        }

        // Chapter positions are only meaningful after layout, so the first highlight and the
        // initial scroll wait for the first global layout. The listener is registered before
        // createChapters runs but fires later, once the chapter list is filled.
        scrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                updateChapterPositions();
                updateHorizontalChapterLayout();
                findTopVisibleChapter();
                // Scrolls just past the first chapter's heading; with no chapters at all, get(0)
                // throws IndexOutOfBoundsException.
                scrollToChapter(chapters.get(0));
                // Removing the listener inside its own callback makes this a one-time step; later
                // layout passes would otherwise reset the scroll position to the first chapter
                // each time.
                scrollView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        // Setzen von OnClickListener für Kapitel
        for (Chapter chapter : chapters) {
            chapter.titleView.setOnClickListener(v -> scrollToChapter(chapter));
        }

        // Kapitel erstellen
        createChapters();
    }

    /**
     * Works in passes: chapter layouts and bar labels, then paragraphs, then images, then click
     * listeners. The image pass depends on the tagged paragraphs added by the text pass, so these
     * two passes cannot swap order.
     */
    private void createChapters() {
        Resources res = context.getResources();

        // Verwende TypedArray, um die Titel der Kapitel zu bekommen
        TypedArray chapterTitlesArray = res.obtainTypedArray(R.array.chapter_Titles);
        // getResourceId yields 0 for entries that are not resource references, so every title
        // entry must be a reference for the name lookup further down to succeed.
        int[] chapterTitleIds = new int[chapterTitlesArray.length()];
        for (int i = 0; i < chapterTitlesArray.length(); i++) {
            chapterTitleIds[i] = chapterTitlesArray.getResourceId(i, 0);
        }
        // The ids are copied out first because a TypedArray must not be read after recycle.
        chapterTitlesArray.recycle();

        // Verwende TypedArray, um die Ressourcen für die Inhalte zu erhalten
        TypedArray chapterContentsArray = res.obtainTypedArray(R.array.chapter_Contents);
        int[] chapterContentsIds = new int[chapterContentsArray.length()];
        // Non-reference content entries are stored as 0 and skipped by both later passes.
        for (int i = 0; i < chapterContentsArray.length(); i++) {
            chapterContentsIds[i] = chapterContentsArray.getResourceId(i, 0);
        }
        chapterContentsArray.recycle();

        // Liste für die Kapitel-Layouts
        List<LinearLayout> chapterLayouts = new ArrayList<>();

        // Kapitel erstellen, basierend auf den Titel-Ressourcen
        for (int titleId : chapterTitleIds) {
            LinearLayout chapterLayout = new LinearLayout(context);
            chapterLayout.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            chapterLayout.setOrientation(LinearLayout.VERTICAL);
            chapterLayout.setId(View.generateViewId());
            String chapterTitle = res.getResourceEntryName(titleId);
            // Content entries are matched against this tag by substring, for example the tag
            // chapter_fooTitle for a title entry named fooTitle.
            chapterLayout.setTag("chapter_" + chapterTitle);

            TextView titleView = new TextView(context);
            titleView.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            titleView.setText(res.getString(titleId));
            titleView.setTextColor(ContextCompat.getColor(context, R.color.vordergrund));
            titleView.setTextSize(18);
            titleView.setTypeface(null, Typeface.BOLD);
            chapterLayout.addView(titleView);
            // The heading is always child 0 of chapterLayout; findTopVisibleChapter and
            // scrollToChapter measure it through getChildAt(0).
            scrollViewLinear_info.addView(chapterLayout);
            chapterLayouts.add(chapterLayout);  // Fügen Sie das Layout zur Liste hinzu

            // This smaller bar label, not the heading, is what gets stored as Chapter.titleView,
            // so it is the view that is restyled, centered and clicked.
            TextView horizontalTitleView = new TextView(context);
            horizontalTitleView.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            horizontalTitleView.setText(res.getString(titleId));
            horizontalTitleView.setTextColor(ContextCompat.getColor(context, R.color.vordergrund));
            horizontalTitleView.setTextSize(14);
            // Padding values are raw pixels, so the spacing differs between screen densities.
            horizontalTitleView.setPadding(16, 32, 16, 0);
            horizontalChapterLayout.addView(horizontalTitleView);

            // The resolved title string stored here is what getChapterByTitle compares against.
            Chapter chapter = new Chapter(chapterLayout, horizontalTitleView, res.getString(titleId));
            chapters.add(chapter);
        }

        // Inhalte hinzufügen, basierend auf den Content-Ressourcen
        Set<String> processedChapters = new HashSet<>();  // Set zum Nachverfolgen bereits verarbeiteter Kapitel
        for (int contentId : chapterContentsIds) {
            if (contentId != 0) {
                String resourceName = res.getResourceEntryName(contentId);
                // Example: an entry named fooContent_2 gives the prefix fooContent, which the next
                // replace turns into fooTitle.
                String chapterName = resourceName.split("_")[0];  // Hauptteil des Namens

                // Überprüfen, ob das Kapitel bereits verarbeitet wurde
                if (!processedChapters.contains(chapterName)) {
                    processedChapters.add(chapterName);  // Kapitel als verarbeitet markieren
                    int q = 1;  // Starte die Suche nach Zahl-Resourcen bei 1

                    // Layout für die jeweilige chapterId suchen
                    String chapterId = chapterName.replace("Content", "Title");  // Erstelle die chapterId

                    // Verwenden der aktuell verfügbaren Kapitel-Layouts
                    LinearLayout targetLayout = null;
                    // The first layout in title order whose tag contains the derived id wins, so a
                    // title name that contains another title name can capture that chapter's
                    // content.
                    for (LinearLayout layout : chapterLayouts) {
                        if (layout.getTag().toString().contains(chapterId)) {
                            targetLayout = layout;
                            break;
                        }
                    }

                    // Wenn das Layout existiert, füge den Inhalt hinzu
                    if (targetLayout != null) {
                        // Probes fooContent_1, fooContent_2 and so on, whatever number the array
                        // entry carries, and stops at the first missing string; with only _1 and
                        // _3 defined, just _1 is shown.
                        while (true) {
                            // String-Ressource über die Ressourcen-ID und den Namen der Zahl abrufen
                            int stringId = res.getIdentifier(chapterName + "_" + q, "string", context.getPackageName());
                            if (stringId == 0) break;  // Abbruch der Schleife, wenn kein weiterer Inhalt gefunden wird

                            TextView contentView = new TextView(context);
                            contentView.setLayoutParams(new LinearLayout.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT));
                            contentView.setPadding(0, 0, 0, 24);
                            contentView.setTextColor(ContextCompat.getColor(context, R.color.vordergrund));
                            // Tags such as fooTitle_1 let the image pass find the paragraph that
                            // an image belongs after.
                            contentView.setTag(chapterId + "_" + q);
                            SpannableString spannableString = createSpannableString(res.getString(stringId), context);
                            contentView.setText(spannableString);
                            // Without LinkMovementMethod the ClickableSpans created by
                            // createSpannableString would not receive taps.
                            contentView.setMovementMethod(LinkMovementMethod.getInstance());
                            targetLayout.addView(contentView);
                            q++;
                        }
                    }
                }
            }
        }

        // Bilder hinzufügen, basierend auf den Bild-Ressourcen
        for (int contentId : chapterContentsIds) {
            if (contentId != 0) {
                String resourceName = res.getResourceEntryName(contentId);
                String chapterName = resourceName.split("_")[0];  // Hauptteil des Namens
                LinearLayout targetLayout = null;
                String chapterId = chapterName.replace("Content", "Title");  // Erstelle die chapterId

                // Suche nach dem richtigen Layout basierend auf der Kapitel-ID
                for (LinearLayout layout : chapterLayouts) {
                    if (layout.getTag().toString().contains(chapterId)) {
                        targetLayout = layout;
                        break;
                    }
                }
                // Example: fooContent_2 becomes fooContent_image_2, and its last part gives
                // contentIndex 2; a name that does not end in an underscore and a number makes
                // parseInt throw NumberFormatException.
                String imgName = resourceName.replace("_", "_image_");
                String[] parts = imgName.split("_");
                // Letzter Namensteil ist der Index des Inhalts
                int contentIndex = Integer.parseInt(parts[parts.length - 1]);
                if (targetLayout != null) {
                    // Versuche, eine Ressourcen-ID für das Bild zu erhalten
                    int imageId = res.getIdentifier(imgName.toLowerCase(Locale.ROOT), "drawable", context.getPackageName());
                    if (imageId != 0) {
                        // Suche nach dem entsprechenden View für den Bild-Tag
                        View contentView = targetLayout.findViewWithTag(chapterId + "_" + contentIndex);
                        // If the matching paragraph string does not exist, the image is skipped as
                        // well.
                        if (contentView != null) {
                            ImageView chapterImage = getChapterImage(imageId);
                            int contentViewIndex = targetLayout.indexOfChild(contentView);
                            // The image goes directly after its paragraph; indexOfChild is read
                            // again for each image, so earlier insertions do not shift the
                            // position.
                            targetLayout.addView(chapterImage, contentViewIndex + 1);
                        }
                    }
                }
            }
        }

        // Setzen von OnClickListener für jedes Kapitel
        for (Chapter chapter : chapters) {
            // The chapter list is filled at this point, so each bar label now scrolls the vertical
            // view to its own chapter.
            chapter.titleView.setOnClickListener(v -> scrollToChapter(chapter));
        }
    }

    /**
     * Replaces the first occurrence of each known marker with a resource string and spans exactly
     * that replacement range; a second occurrence of the same marker stays as literal text. Each
     * search runs on the builder after the earlier replacements, so the indices stay correct even
     * when a replacement has a different length than its marker.
     */
    private SpannableString createSpannableString(String text, Context context) {
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(text);
        Resources res = context.getResources();

        // Suche nach "#tab_pointinfo#" im Text
        int startIndex = spannableStringBuilder.toString().indexOf("#tab_pointinfo#");
        if (startIndex != -1) {
            // Text, der ersetzt werden soll, finden und ersetzen
            int endIndex = startIndex + "#tab_pointinfo#".length();
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    // The sliding panel is opened first if it is closed, so the selected tab is
                    // visible before the dialog goes away.
                    if (!mainActivity.tabAusgeklappt) {mainActivity.animationSlidingPanel();}
                    mainActivity.simulateTabClick(0);
                    if (dialog != null) {dismiss();}
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    super.updateDrawState(ds);
                    // ClickableSpan's default drawing underlines and uses the link color; setting
                    // the color after super keeps the underline but applies the app color.
                    ds.setColor(ContextCompat.getColor(context, R.color.vordergrund_heller));
                }
            };
            String replacementText = res.getString(R.string.tab_pointinfo);
            // Ersetze den gefundenen Text "#tab_pointinfo#" mit replacementText
            spannableStringBuilder.replace(startIndex, endIndex, replacementText);
            // Setze den ClickableSpan für den neuen Text
            spannableStringBuilder.setSpan(clickableSpan, startIndex, startIndex + replacementText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Setze die Farbe für die gefundenen Wörter
            spannableStringBuilder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.vordergrund_heller)), startIndex, startIndex + replacementText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // Suche nach "*tab_pointinfo*" im Text
        startIndex = spannableStringBuilder.toString().indexOf("*tab_pointinfo*");
        if (startIndex != -1) {
            // Text, der ersetzt werden soll, finden und ersetzen
            int endIndex = startIndex + "*tab_pointinfo*".length();
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    // Scroll-Funktion zum gewünschten Kapitel
                    scrollToChapter(getChapterByTitle(res.getString(R.string.chapterPointInfoTitle)));
                }
                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(ContextCompat.getColor(context, R.color.vordergrund_heller));
                }
            };
            String replacementText = res.getString(R.string.chapterPointInfoTitle);
            // Ersetze den gefundenen Text "*tab_pointinfo*" mit replacementText
            spannableStringBuilder.replace(startIndex, endIndex, replacementText);
            // Setze den ClickableSpan für den neuen Text
            spannableStringBuilder.setSpan(clickableSpan, startIndex, startIndex + replacementText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // Suche nach "#point_filter_button#" im Text
        startIndex = spannableStringBuilder.toString().indexOf("#point_filter_button#");
        if (startIndex != -1) {
            // Text, der ersetzt werden soll, finden und ersetzen
            int endIndex = startIndex + "#point_filter_button#".length();
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    // The dialog is closed before the highlight so the target control is not
                    // covered while it is highlighted.
                    if (dialog != null) {dismiss();}
                    mainActivity.highlightAndSimulateClick(R.id.button_filter);
                }
                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(ContextCompat.getColor(context, R.color.vordergrund_heller));
                }
            };
            String replacementText = res.getString(R.string.button_filter_tooltip);
            // Ersetze den gefundenen Text "#point_filter_button#" mit replacementText
            spannableStringBuilder.replace(startIndex, endIndex, replacementText);
            // Setze den ClickableSpan für den neuen Text
            spannableStringBuilder.setSpan(clickableSpan, startIndex, startIndex + replacementText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // Suche nach "#button_download_all_dokus#" im Text
        startIndex = spannableStringBuilder.toString().indexOf("#button_download_all_dokus#");
        if (startIndex != -1) {
            // Text, der ersetzt werden soll, finden und ersetzen
            int endIndex = startIndex + "#button_download_all_dokus#".length();
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    if (dialog != null) {dismiss();}
                    mainActivity.highlightAndSimulateClick(R.id.button_downloadDoku);
                }
                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(ContextCompat.getColor(context, R.color.vordergrund_heller));
                }
            };
            String replacementText = res.getString(R.string.button_downloadDoku_tooltip);
            // Ersetze den gefundenen Text "#button_download_all_dokus#" mit replacementText
            spannableStringBuilder.replace(startIndex, endIndex, replacementText);
            // Setze den ClickableSpan für den neuen Text
            spannableStringBuilder.setSpan(clickableSpan, startIndex, startIndex + replacementText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // Suche nach "#button_focus_points#" im Text
        startIndex = spannableStringBuilder.toString().indexOf("#button_focus_points#");
        if (startIndex != -1) {
            // Text, der ersetzt werden soll, finden und ersetzen
            int endIndex = startIndex + "#button_focus_points#".length();
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    if (dialog != null) {dismiss();}
                    mainActivity.highlightAndSimulateClick(R.id.button_show_all);
                }
                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(ContextCompat.getColor(context, R.color.vordergrund_heller));
                }
            };
            String replacementText = res.getString(R.string.button_show_all_tooltip);
            // Ersetze den gefundenen Text "#button_focus_points#" mit replacementText
            spannableStringBuilder.replace(startIndex, endIndex, replacementText);
            // Setze den ClickableSpan für den neuen Text
            spannableStringBuilder.setSpan(clickableSpan, startIndex, startIndex + replacementText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // Suche nach "#button_show_location#" im Text
        startIndex = spannableStringBuilder.toString().indexOf("#button_show_location#");
        if (startIndex != -1) {
            // Text, der ersetzt werden soll, finden und ersetzen
            int endIndex = startIndex + "#button_show_location#".length();
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    if (dialog != null) {dismiss();}
                    mainActivity.highlightAndSimulateClick(R.id.button_show_location);
                }
                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(ContextCompat.getColor(context, R.color.vordergrund_heller));
                }
            };
            String replacementText = res.getString(R.string.button_show_location_tooltip);
            // Ersetze den gefundenen Text "#button_show_location#" mit replacementText
            spannableStringBuilder.replace(startIndex, endIndex, replacementText);
            // Setze den ClickableSpan für den neuen Text
            spannableStringBuilder.setSpan(clickableSpan, startIndex, startIndex + replacementText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // Suche nach "#black_bar#" im Text
        startIndex = spannableStringBuilder.toString().indexOf("#black_bar#");
        if (startIndex != -1) {
            // Text, der ersetzt werden soll, finden und ersetzen
            int endIndex = startIndex + "#black_bar#".length();
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    if (dialog != null) {dismiss();}
                    // Points the user at the header view of the activity.
                    mainActivity.highlightAndSimulateClick(R.id.header);
                }
                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(ContextCompat.getColor(context, R.color.vordergrund_heller));
                }
            };
            String replacementText = res.getString(R.string.black_bar);
            // Ersetze den gefundenen Text "#black_bar#" mit replacementText
            spannableStringBuilder.replace(startIndex, endIndex, replacementText);
            // Setze den ClickableSpan für den neuen Text
            spannableStringBuilder.setSpan(clickableSpan, startIndex, startIndex + replacementText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // Suche nach "*map*" im Text
        startIndex = spannableStringBuilder.toString().indexOf("*map*");
        if (startIndex != -1) {
            // Text, der ersetzt werden soll, finden und ersetzen
            int endIndex = startIndex + "*map*".length();
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    // Same rule as the point-info link: chapterMapTitle must match a chapter title
                    // exactly.
                    scrollToChapter(getChapterByTitle(res.getString(R.string.chapterMapTitle)));
                }
                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(ContextCompat.getColor(context, R.color.vordergrund_heller));
                }
            };
            String replacementText = res.getString(R.string.chapterMapTitle);
            // Ersetze den gefundenen Text "*map*" mit replacementText
            spannableStringBuilder.replace(startIndex, endIndex, replacementText);
            // Setze den ClickableSpan für den neuen Text
            spannableStringBuilder.setSpan(clickableSpan, startIndex, startIndex + replacementText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // Suche nach "#input_field#" im Text
        startIndex = spannableStringBuilder.toString().indexOf("#input_field#");
        if (startIndex != -1) {
            // Text, der ersetzt werden soll, finden und ersetzen
            int endIndex = startIndex + "#input_field#".length();
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    if (dialog != null) {dismiss();}
                    AutoCompleteTextView searchPoint = mainActivity.findViewById(R.id.search_point);
                    // Closes the sliding panel if it is open so the search field is not covered.
                    if(mainActivity.tabAusgeklappt) {mainActivity.animationSlidingPanel();} // Reset if tab open
                    searchPoint.requestFocus();
                    // Verzögerung, um sicherzustellen, dass der Fokus vollständig gesetzt ist
                    new Handler(Looper.getMainLooper()).postDelayed(() -> {
                        InputMethodManager imm = (InputMethodManager) mainActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(searchPoint, InputMethodManager.SHOW_IMPLICIT);
                    }, 100);
                }
                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(ContextCompat.getColor(context, R.color.vordergrund_heller));
                }
            };
            String replacementText = res.getString(R.string.input_field);
            // Ersetze den gefundenen Text "#input_field#" mit replacementText
            spannableStringBuilder.replace(startIndex, endIndex, replacementText);
            // Setze den ClickableSpan für den neuen Text
            spannableStringBuilder.setSpan(clickableSpan, startIndex, startIndex + replacementText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // Suche nach "#tab_calculations#" im Text
        startIndex = spannableStringBuilder.toString().indexOf("#tab_calculations#");
        if (startIndex != -1) {
            // Text, der ersetzt werden soll, finden und ersetzen
            int endIndex = startIndex + "#tab_calculations#".length();
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    if (!mainActivity.tabAusgeklappt) {mainActivity.animationSlidingPanel();}
                    // Selects tab index 1; the link text comes from tab_measurements, not from a
                    // string named after the marker.
                    mainActivity.simulateTabClick(1);
                    if (dialog != null) {dismiss();}
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(ContextCompat.getColor(context, R.color.vordergrund_heller));
                }
            };
            String replacementText = res.getString(R.string.tab_measurements);
            // Ersetze den gefundenen Text "#tab_calculations#" mit replacementText
            spannableStringBuilder.replace(startIndex, endIndex, replacementText);
            // Setze den ClickableSpan für den neuen Text
            spannableStringBuilder.setSpan(clickableSpan, startIndex, startIndex + replacementText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // Suche nach "#button_copy_pointData#" im Text
        startIndex = spannableStringBuilder.toString().indexOf("#button_copy_pointData#");
        if (startIndex != -1) {
            // Text, der ersetzt werden soll, finden und ersetzen
            int endIndex = startIndex + "#button_copy_pointData#".length();
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    if (dialog != null) {dismiss();}
                    if(!mainActivity.tabAusgeklappt) {mainActivity.animationSlidingPanel();} // Reset if tab closed
                    // When nothing is selected, the first marker is chosen and the point info is
                    // updated from its title; this needs a non-empty markers list, or get(0)
                    // throws.
                    if(mainActivity.selectedMarker == null){ // wähle marker[0] wenn noch keiner selektiert wurde
                        mainActivity.selectedMarker = mainActivity.markers.get(0);
                        mainActivity.punktFragment.updatePointInfo(mainActivity.selectedMarker.getTitle());
                    }
                    // Switching to tab 0 makes the copy button visible before it is highlighted
                    // and clicked.
                    mainActivity.tabLayout.selectTab(mainActivity.tabLayout.getTabAt(0)); // Aktiviert Start-View
                    mainActivity.highlightAndSimulateClick(R.id.button_kopieren);
                }
                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(ContextCompat.getColor(context, R.color.vordergrund_heller));
                }
            };
            String replacementText = res.getString(R.string.button_copy_tooltip);
            // Ersetze den gefundenen Text "#button_copy_pointData#" mit replacementText
            spannableStringBuilder.replace(startIndex, endIndex, replacementText);
            // Setze den ClickableSpan für den neuen Text
            spannableStringBuilder.setSpan(clickableSpan, startIndex, startIndex + replacementText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // Suche nach "#button_download_point_data#" im Text
        startIndex = spannableStringBuilder.toString().indexOf("#button_download_point_data#");
        if (startIndex != -1) {
            // Text, der ersetzt werden soll, finden und ersetzen
            int endIndex = startIndex + "#button_download_point_data#".length();
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    if (dialog != null) {dismiss();}
                    if(!mainActivity.tabAusgeklappt) {mainActivity.animationSlidingPanel();} // Reset if tab closed
                    // Same fallback to the first marker as the copy link, so a point is selected
                    // before the document button is triggered.
                    if(mainActivity.selectedMarker == null){ // wähle marker[0] wenn noch keiner selektiert wurde
                        mainActivity.selectedMarker = mainActivity.markers.get(0);
                        mainActivity.punktFragment.updatePointInfo(mainActivity.selectedMarker.getTitle());
                    }
                    mainActivity.tabLayout.selectTab(mainActivity.tabLayout.getTabAt(0)); // Aktiviert Start-View
                    mainActivity.highlightAndSimulateClick(R.id.button_oeffnenDoku);
                }
                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(ContextCompat.getColor(context, R.color.vordergrund_heller));
                }
            };
            String replacementText = res.getString(R.string.doku_download);
            // Ersetze den gefundenen Text "#button_download_point_data#" mit replacementText
            spannableStringBuilder.replace(startIndex, endIndex, replacementText);
            // Setze den ClickableSpan für den neuen Text
            spannableStringBuilder.setSpan(clickableSpan, startIndex, startIndex + replacementText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // Erstelle einen neuen SpannableString aus dem Builder und gib ihn zurück
        return new SpannableString(spannableStringBuilder);
    }
    /**
     * Builds an image view that is added below a paragraph in the chapter layout.
     */
    private ImageView getChapterImage(int imageId) {
        ImageView imageView = new ImageView(context);
        imageView.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // adjustViewBounds keeps the drawable's aspect ratio when the view is scaled, and
        // FIT_START aligns the image to the top left.
        imageView.setAdjustViewBounds(true);
        imageView.setScaleType(ImageView.ScaleType.FIT_START);
        imageView.setPadding(25, 10, 10, 25);
        imageView.setImageResource(imageId);
        return imageView;
    }

    /**
     * Caches each chapter's pixel bounds relative to its parent; before the first layout both
     * values are 0.
     */
    private void updateChapterPositions() {
        for (Chapter chapter : chapters) {
            chapter.top = chapter.layout.getTop();
            chapter.bottom = chapter.top + chapter.layout.getHeight();
        }
    }
    /**
     * Returns the chapter whose body spans the top edge of the scroll view, or the first chapter
     * when scrolled to the very top. Example with the scroll view top at 0, a heading height of
     * 50, and chapter 1 spanning 400 to 900: at scrollY 500 its boundaries are -50 and 450, so
     * chapter 1 is returned.
     */
    private Chapter findTopVisibleChapter() {
        int scrollY = scrollView.getScrollY();
        int topVisibleBoundary = scrollView.getTop();
        Chapter topVisibleChapter = null;

        for (Chapter chapter : chapters) {
            // Adding the heading height means a chapter counts as on top only once scrollY reaches
            // top plus heading height; scrollToChapter uses the same offset, so jumping to a
            // chapter makes it the current one.
            int chapterTopBoundary = chapter.top - scrollY + topVisibleBoundary + chapter.layout.getChildAt(0).getHeight();
            int chapterBottomBoundary = chapter.bottom - scrollY + topVisibleBoundary + chapter.layout.getChildAt(0).getHeight();

            if (chapterTopBoundary <= topVisibleBoundary && chapterBottomBoundary > topVisibleBoundary) {
                topVisibleChapter = chapter;
                break;
            } else if (chapterTopBoundary == topVisibleBoundary + chapter.top + chapter.layout.getChildAt(0).getHeight()) {
                topVisibleChapter = chapters.get(0); // Setzt das erste Kapitel auf Fettdruck, wenn der Scroll ganz oben ist
                break;
            }
        }

        // Null when neither test matched any chapter; callers then leave the highlight unchanged.
        return topVisibleChapter;
    }



    /**
     * Restyles the bar only when the top chapter differs from currentChapter by title; chapters
     * with equal titles count as the same.
     */
    private void updateHorizontalChapterLayout() {
        Chapter topVisibleChapter = findTopVisibleChapter();
        if (topVisibleChapter != null && (currentChapter == null || !currentChapter.title.equals(topVisibleChapter.title))) {
            currentChapter = topVisibleChapter;
            for (Chapter chapter : chapters) {
                TextView titleView = chapter.titleView;
                if (chapter == currentChapter) {
                    // The current label is centered and set to 18sp bold, and all other labels are
                    // reset to 14sp normal.
                    centerChapter(titleView); // TextView zentrieren, wenn es das aktuelle Kapitel ist
                    titleView.setTypeface(null, Typeface.BOLD);
                    titleView.setTextSize(18);
                } else {
                    titleView.setTypeface(null, Typeface.NORMAL);
                    titleView.setTextSize(14);
                }
            }
        }
    }

    private void centerChapter(TextView chapterTitle) {
        // Posted so the measurements are read after the pending layout. Example: left 600, bar
        // width 800 and label width 100 give 600 - 350 = 250; targets below 0 near the start are
        // clamped by the scroll view.
        horizontalScrollView.post(() -> {
            int chapterCenterX = chapterTitle.getLeft() - (horizontalScrollView.getWidth() - chapterTitle.getWidth()) / 2;
            horizontalScrollView.smoothScrollTo(chapterCenterX, 0);
        });
    }
    private void scrollToChapter(Chapter chapter) {
        // Example: a chapter at top 400 with a heading height of 50 scrolls to 450, just past its
        // heading; before the first layout, top is 0.
        int scrollTo = chapter.top + chapter.layout.getChildAt(0).getHeight();
        scrollView.smoothScrollTo(0, scrollTo);
    }
    /**
     * Linear search in chapter order that returns the first title match, or null if nothing
     * matches; Objects.equals also copes with a null title.
     */
    public Chapter getChapterByTitle(String title) {
        for (Chapter chapter : chapters) {
            if (Objects.equals(title, chapter.title)) {return chapter;}
        }
        return null;
    }
    /**
     * Connects one chapter's content layout, its horizontal bar label and its display title with
     * the bounds cached by updateChapterPositions.
     */
    public static class Chapter {
        LinearLayout layout; // Layout des Kapitel
        TextView titleView; // Titel-TextView des Kapitels
        String title; // Titel des Kapitels
        /**
         * Pixel bounds within the content container; bottom is exclusive in
         * findTopVisibleChapter's test.
         */
        int top, bottom; // Position des Kapitels

        public Chapter(LinearLayout layout, TextView titleView, String title) {
            this.layout = layout;
            this.titleView = titleView;
            this.title = title;
        }
    }
}
