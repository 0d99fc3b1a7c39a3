package androidx.recyclerview;

/**
 * RecyclerView library resources.
 */
public final class R {
  private R() {
  }

  /**
   * Attributes for Recycler View and its super class.
   *
   * @attr ref R.styleable#RecyclerView_android_clipToPadding
   * @attr ref R.styleable#RecyclerView_android_descendantFocusability
   * @attr ref R.styleable#RecyclerView_android_orientation
   * @attr ref R.styleable#RecyclerView_fastScrollEnabled
   * @attr ref R.styleable#RecyclerView_fastScrollHorizontalThumbDrawable
   * @attr ref R.styleable#RecyclerView_fastScrollHorizontalTrackDrawable
   * @attr ref R.styleable#RecyclerView_fastScrollVerticalThumbDrawable
   * @attr ref R.styleable#RecyclerView_fastScrollVerticalTrackDrawable
   * @attr ref R.styleable#RecyclerView_layoutManager
   * @attr ref R.styleable#RecyclerView_reverseLayout
   * @attr ref R.styleable#RecyclerView_spanCount
   * @attr ref R.styleable#RecyclerView_stackFromEnd
   */
  public static final class attr {
    /**
     * Set to true to enable drawing the fast scroller.
     *
     * <p>Make sure to set the thumb and track drawables as well.
     * <pre>
     * &lt;androidx.recyclerview.widget.RecyclerView
     *       app:fastScrollEnabled="true"
     *       app:fastScrollHorizontalThumbDrawable="@drawable/thumb_drawable"
     *       app:fastScrollHorizontalTrackDrawable="@drawable/line_drawable"
     *       app:fastScrollVerticalThumbDrawable="@drawable/thumb_drawable"
     *       app:fastScrollVerticalTrackDrawable="@drawable/line_drawable"/&gt;
     * </pre>
     *
     * @see #fastScrollHorizontalThumbDrawable
     * @see #fastScrollHorizontalTrackDrawable
     * @see #fastScrollVerticalThumbDrawable
     * @see #fastScrollVerticalTrackDrawable
     */
    public static int fastScrollEnabled = 2130969028;

    /**
     * Drawable for the thumbs drawable for a horizontal scrollbar.
     *
     * @see #fastScrollHorizontalTrackDrawable
     * @see #fastScrollVerticalThumbDrawable
     * @see #fastScrollVerticalTrackDrawable
     */
    public static int fastScrollHorizontalThumbDrawable = 2130969029;

    /**
     * Drawable for the track drawable for a horizontal scrollbar.
     *
     * @see #fastScrollHorizontalThumbDrawable
     * @see #fastScrollVerticalThumbDrawable
     * @see #fastScrollVerticalTrackDrawable
     */
    public static int fastScrollHorizontalTrackDrawable = 2130969030;

    /**
     * Drawable for the thumbs drawable for a vertical scrollbar.
     *
     * @see #fastScrollHorizontalThumbDrawable
     * @see #fastScrollHorizontalTrackDrawable
     * @see #fastScrollVerticalTrackDrawable
     */
    public static int fastScrollVerticalThumbDrawable = 2130969031;

    /**
     * Drawable for the track drawable for a vertical scrollbar.
     *
     * @see #fastScrollHorizontalThumbDrawable
     * @see #fastScrollHorizontalTrackDrawable
     * @see #fastScrollVerticalThumbDrawable
     */
    public static int fastScrollVerticalTrackDrawable = 2130969032;

    /**
     * Name of the {@link androidx.recyclerview.widget.RecyclerView.LayoutManager} to use.
     */
    public static int layoutManager = 2130969182;

    /**
     * Reverse the content in the {@link androidx.recyclerview.widget.RecyclerView.LayoutManager}.
     */
    public static int reverseLayout = 2130969464;

    /**
     * Used by {@link androidx.recyclerview.widget.GridLayoutManager}, specify the number of columns.
     */
    public static int spanCount = 2130969523;

    /**
     * Set the {@link androidx.recyclerview.widget.LinearLayoutManager#setStackFromEnd(boolean)}
     * value for {@link androidx.recyclerview.widget.LinearLayoutManager}.
     */
    public static int stackFromEnd = 2130969529;

    /**
     * Default style for {@link androidx.recyclerview.widget.RecyclerView}.
     */
    public static int recyclerViewStyle = 2130969458;

    private attr() {
    }
  }

  /**
   * Dimensions of RecyclerView and its children.
   *
   * @dimen fastscroll_default_thickness
   * @dimen fastscroll_margin
   * @dimen fastscroll_minimum_range
   * @dimen item_touch_helper_max_drag_scroll_per_frame
   * @dimen item_touch_helper_swipe_escape_max_velocity
   * @dimen item_touch_helper_swipe_escape_velocity
   */
  public static final class dimen {
    /**
     * The default fast scroll bar thickness.
     */
    public static int fastscroll_default_thickness = 2131165328;

    /**
     * The default fast scroll bar margin to the parent.
     */
    public static int fastscroll_margin = 2131165329;

    /**
     * The default minimum range that the fast scroll bar needs to be scrollable. If two views
     * can't be scrollable under this threshold then we will hide the fast scroll bar.
     */
    public static int fastscroll_minimum_range = 2131165330;

    /**
     * Defines the maximum pixels that ItemTouchHelper can scroll the RecyclerView in a single
     * frame when dragging a View.
     */
    public static int item_touch_helper_max_drag_scroll_per_frame = 2131165338;

    /**
     * Defines the maximum velocity ItemTouchHelper will calculate while processing the motion.
     */
    public static int item_touch_helper_swipe_escape_max_velocity = 2131165339;

    /**
     * Defines the minimum velocity to initiate a swipe.
     */
    public static int item_touch_helper_swipe_escape_velocity = 2131165340;

    private dimen() {
    }
  }

  /**
   * IDs of RecyclerView children views.
   *
   * @id item_touch_helper_previous_elevation
   */
  public static final class id {
    /**
     * Tag ID for {@link androidx.recyclerview.widget.ItemTouchHelper}
     */
    public static int item_touch_helper_previous_elevation = 2131296489;

    private id() {
    }
  }

  /**
   * Attribute IDs used by {@link androidx.recyclerview.widget.RecyclerView} and its subclasses
   *
   * @attr ref R.attr#fastScrollEnabled
   * @attr ref R.attr#fastScrollHorizontalThumbDrawable
   * @attr ref R.attr#fastScrollHorizontalTrackDrawable
   * @attr ref R.attr#fastScrollVerticalThumbDrawable
   * @attr ref R.attr#fastScrollVerticalTrackDrawable
   * @attr ref R.attr#layoutManager
   * @attr ref R.attr#reverseLayout
   * @attr ref R.attr#spanCount
   * @attr ref R.attr#stackFromEnd
   *
   * @see #RecyclerView_android_clipToPadding
   * @see #RecyclerView_android_descendantFocusability
   * @see #RecyclerView_android_orientation
   * @see #RecyclerView_fastScrollEnabled
   * @see #RecyclerView_fastScrollHorizontalThumbDrawable
   * @see #RecyclerView_fastScrollHorizontalTrackDrawable
   * @see #RecyclerView_fastScrollVerticalThumbDrawable
   * @see #RecyclerView_fastScrollVerticalTrackDrawable
   * @see #RecyclerView_layoutManager
   * @see #RecyclerView_reverseLayout
   * @see #RecyclerView_spanCount
   * @see #RecyclerView_stackFromEnd
   */
  public static final class styleable {
    private styleable() {}

    public static int[] RecyclerView = {
            android.R.attr.orientation, android.R.attr.clipToPadding,
            android.R.attr.descendantFocusability, R.attr.fastScrollEnabled,
            R.attr.fastScrollHorizontalThumbDrawable, R.attr.fastScrollHorizontalTrackDrawable,
            R.attr.fastScrollVerticalThumbDrawable, R.attr.fastScrollVerticalTrackDrawable,
            R.attr.layoutManager, R.attr.reverseLayout, R.attr.spanCount, R.attr.stackFromEnd
    };
    /**
     * Use {@code android:orientation}.
     */
    public static int RecyclerView_android_orientation = 0;

    /**
     * Use {@code android:clipToPadding}.
     */
    public static int RecyclerView_android_clipToPadding = 1;

    /**
     * Use {@code android:descendantFocusability}.
     */
    public static int RecyclerView_android_descendantFocusability = 2;

    public static int RecyclerView_fastScrollEnabled = 3;

    public static int RecyclerView_fastScrollHorizontalThumbDrawable = 4;

    public static int RecyclerView_fastScrollHorizontalTrackDrawable = 5;

    public static int RecyclerView_fastScrollVerticalThumbDrawable = 6;

    public static int RecyclerView_fastScrollVerticalTrackDrawable = 7;

    public static int RecyclerView_layoutManager = 8;

    public static int RecyclerView_reverseLayout = 9;

    public static int RecyclerView_spanCount = 10;

    public static int RecyclerView_stackFromEnd = 11;
  }
}
