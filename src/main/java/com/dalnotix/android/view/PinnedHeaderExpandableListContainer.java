/*
 * Wraps an ExpandableListView in a frame so that the expanded group under the top edge stays drawn
 * as a header, and animates expanding and collapsing by replacing a group's children with one
 * stacked row. On each scroll the list finds the group at the top, binds its group view into a
 * cached header view, and hands it to the container. It then either lays the header at the offset
 * or pushes it up when the next group's row reaches it. The list draws that header itself and
 * clips its rows below it. Expand and collapse set the adapter's pinned state (pinnedActive,
 * pinnedGroup, firstChildIndex), and binding the pinned group's last row builds a HeaderStackView
 * and starts a HeaderAnimation; when the animation ends the adapter is unpinned and, for a
 * collapse, the group is really collapsed.
 */
package com.dalnotix.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * An expandable list view that pins the header for the current group
 */
public class PinnedHeaderExpandableListContainer extends FrameLayout {
    
    /**
     * List half of the component: it registers itself as the superclass's scroll and collapse
     * listener, keeps the caller's listeners in fields and forwards to them, and owns the header
     * view, its group and its offset.
     */
    public static class PinnedExpandableListView extends ExpandableListView
            implements AbsListView.OnScrollListener, ExpandableListView.OnGroupCollapseListener {
        
        static {
            new AtomicInteger(1);
        }
        
        /**
         * Caller's scroll listener; the list itself stays registered with the superclass, so
         * onScroll forwards here first and then updates the header.
         */
        public AbsListView.OnScrollListener scrollListener;
        
        public PinnedHeaderExpandableListContainer container;
        
        /**
         * Group shown in the header, or -1 for none; setupHeader returns early for this same
         * group, so it is reset to -1 whenever headerView is dropped.
         */
        public int headerGroup = -1;
        public View headerView;
        /**
         * Header views keyed by the adapter's group view type; the first view built for a type is
         * stored and is passed back as the convert view after that.
         */
        public SparseArray<View> headerViewCache = new SparseArray<View>();
        /**
         * Pixels from the top padding to the header's top edge; also the line a following
         * pinned-type group row must reach before it takes over the header.
         */
        public int headerOffset;
        
        public int pinnedHeaderType;
        public PinnedHeaderAdapter pinnedAdapter;
        /**
         * While true, animateExpand and animateCollapse return at once; each animation's end sets
         * it true, so rebinding the stack row starts no second animation, and pinning a group sets
         * it false again.
         */
        public boolean animating;
        public OnGroupCollapseListener groupCollapseListener;
        public ExpandStateListener expandStateListener;
        
        /**
         * The superclass setters are called directly because the overrides below only store the
         * caller's listeners.
         */
        public PinnedExpandableListView(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
            setId(generateViewId());
            super.setOnScrollListener(this);
            super.setOnGroupCollapseListener(this);
        }
        
        /**
         * Static pass-throughs like this one let the adapter and the anonymous tasks reach members
         * of a given list instance.
         */
        public static void remeasureHeader(PinnedExpandableListView listView) {
            listView.measureHeader();
        }
        
        public static boolean setAnimating(PinnedExpandableListView listView, boolean animating) {
            listView.animating = animating;
            return animating;
        }
        
        public static void startExpandAnimation(PinnedExpandableListView listView, HeaderStackView headerView, int height,
                GroupHeaderState state) {
            listView.animateExpand(headerView, height, state);
        }
        
        public static int getHeaderHeightOf(PinnedExpandableListView listView) {
            return listView.getHeightOfHeader();
        }
        
        public static void startCollapseAnimation(PinnedExpandableListView listView, HeaderStackView headerView, int height,
                int targetTop, GroupHeaderState state) {
            listView.animateCollapse(headerView, height, targetTop, state);
        }
        
        public static int getHeaderGroup(PinnedExpandableListView listView) {
            return listView.headerGroup;
        }
        
        public static View getHeaderViewOf(PinnedExpandableListView listView) {
            return listView.headerView;
        }
        
        public static ExpandStateListener getExpandStateListenerOf(PinnedExpandableListView listView) {
            return listView.expandStateListener;
        }
        
        public static PinnedHeaderAdapter getPinnedAdapterOf(PinnedExpandableListView listView) {
            return listView.pinnedAdapter;
        }
        
        /**
         * Container that receives the header view through attachHeaderView and clearHeaderView;
         * the container's constructor sets it.
         */
        public void setParentView(PinnedHeaderExpandableListContainer container) {
            this.container = container;
        }
        
        /**
         * Set the offset of the pinned header
         * 
         * @param headerOffset offset in pixels
         */
        public void setHeaderOffset(int headerOffset) {
            this.headerOffset = headerOffset;
            requestLayout();
        }
        
        /**
         * Force the specified group to be pinned
         */
        public void setGroupPinned(final int group, boolean pinned) {
            final int pos;
            
            // Pinning without animation leaves animateExpand false, so the next bind of the stack
            // row in getChildView schedules a collapse animation.
            if (pinned) {
                pos = getFlatListPosition(getPackedPositionForGroup(group));
                
                // A hidden state makes getGroupView bind the group row as collapsed while its
                // children are replaced by the stack.
                final GroupHeaderState groupState = PinnedHeaderAdapter.groupStateAt(pinnedAdapter, group);
                groupState.hidden = true;
                
                // Deferred to the list's message queue, so it runs after the caller's current call
                // has returned.
                post(new Runnable() {
                    @Override
                    public void run() {
                        // If the group row is visible below the first visible row, the stack
                        // starts at child 0; otherwise it starts at the child now at the top, e.g.
                        // a first visible row that is child 5 gives 5, while a group row there
                        // gives -1, which is clamped to 0.
                        if (getFirstVisiblePosition() < pos && pos <= getLastVisiblePosition())
                            getPinnedAdapterOf(PinnedExpandableListView.this).setFirstChildIndex(0);
                        else {
                            int firstChildIndex = Math.max(getPackedPositionChild(
                                    getExpandableListPosition(PinnedExpandableListView.this.getFirstVisiblePosition())), 0);
                            getPinnedAdapterOf(PinnedExpandableListView.this).setFirstChildIndex(firstChildIndex);
                        }
                        
                        // Clears the block so the collapse animation started from the rebinding
                        // below can run.
                        setAnimating(PinnedExpandableListView.this, false);

                        PinnedHeaderAdapter.setPinnedStateOf(getPinnedAdapterOf(PinnedExpandableListView.this), true, group, false);
                        getPinnedAdapterOf(PinnedExpandableListView.this).notifyDataSetChanged(); // force ExpandableListView to update the count
                        
                        // Reports on the header view when this group is the one shown in the
                        // header, otherwise on the group's row, which getChildAt gives as null
                        // when the index is outside the visible children.
                        View view = null;
                        if (getHeaderGroup(PinnedExpandableListView.this) == group)
                            view = getHeaderViewOf(PinnedExpandableListView.this);
                        
                        if (view == null) {
                            int index = pos - PinnedExpandableListView.this.getFirstVisiblePosition();
                            View child = getChildAt(index);
                            getExpandStateListenerOf(PinnedExpandableListView.this).onExpandStateChanged(false, child);
                        } else {
                            // The header view is read again only when this second posted task
                            // runs, not now.
                            post(new Runnable() {
                                @Override
                                public void run() {
                                    getExpandStateListenerOf(PinnedExpandableListView.this).onExpandStateChanged(false, getHeaderViewOf(PinnedExpandableListView.this));
                                }
                            });
                        }
                    }
                });
            } else {
                // Unpinning blocks animations and makes the group report its real children the
                // next time the adapter is read.
                animating = true;
                PinnedHeaderAdapter.setPinnedStateOf(pinnedAdapter, false, group, false);
            }
        }
        
        public void setGroupPinnedAnimated(final int group, final boolean pinned) {
            if (pinned) {
                // Pinned state with animateExpand true and a stack from child 0, so the next bind
                // of the group's last row builds a stack that grows from height 0.
                animating = false;
                PinnedHeaderAdapter.setPinnedStateOf(pinnedAdapter, true, group, true);
                pinnedAdapter.setFirstChildIndex(0);
            
                post(new Runnable() {
                    @Override
                    public void run() {
                        View view = null;
                        if (getHeaderGroup(PinnedExpandableListView.this) == group)
                            view = getHeaderViewOf(PinnedExpandableListView.this);
                        
                        if (view == null) {
                            // Index of the group row among visible children; getChildAt gives null
                            // when it is off screen.
                            int index = getFlatListPosition(getPackedPositionForGroup(group))
                                    - getFirstVisiblePosition();
                            View child = getChildAt(index);
                            getExpandStateListenerOf(PinnedExpandableListView.this).onExpandStateChanged(true, child);
                        } else
                            getExpandStateListenerOf(PinnedExpandableListView.this).onExpandStateChanged(true, getHeaderViewOf(PinnedExpandableListView.this));
                    }
                });
            } else {
                // Blocks animations and unpins with the animate flag kept for the next bind.
                animating = true;
                PinnedHeaderAdapter.setPinnedStateOf(pinnedAdapter, false, group, true);
            }
        }
        
        /**
         * Request the header view to be setup for the specified group
         * @param group group that should be displayed in the header
         */
        private void setupHeader(int group) {
            if (headerGroup == group)
                return;
            
            // A collapsed group gets no header; the fields are cleared, but the view stays
            // attached until updateHeader calls clearHeaderView.
            boolean expanded = isGroupExpanded(group);
            if (!expanded) {
                headerGroup = -1;
                headerView = null;
                return;
            }
            
            headerGroup = group;
            
            int viewType = pinnedAdapter.getGroupType(group);
            
            View header = headerViewCache.get(viewType);
            // Built through the adapter's getGroupView, so a group whose state is hidden is drawn
            // as collapsed in the header as well.
            headerView = pinnedAdapter.getGroupView(group, expanded, header, this);
            if (header == null)
                headerViewCache.put(viewType, headerView);
            
            // Views returned without layout params get MATCH_PARENT by WRAP_CONTENT before
            // measuring and attaching.
            if (headerView.getLayoutParams() == null)
                headerView.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            
            // Measured before attaching, so layoutHeader and setHeaderBottom can use its measured
            // size.
            measureHeader();
            
            attachHeaderView(container, headerView);
            headerView.setVisibility(VISIBLE);
        }
        
        /**
         * Measure the header view
         */
        public final void measureHeader() {
            if (headerView == null)
                return;
            
            // Width is fixed to the list's content width from its last layout; the unspecified
            // height lets the header take its natural height.
            int parentWidthSpec = MeasureSpec.makeMeasureSpec(getWidth() - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY);
            int parentHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            headerView.measure(parentWidthSpec, parentHeightSpec);
        }
        
        /**
         * Layout the header view at the correct position
         */
        public final void layoutHeader() {
            // Requires headerView to be set; places it at its measured size with its top at
            // paddingTop + headerOffset.
            int left = getPaddingLeft();
            int top = headerOffset + getPaddingTop();
            int right = left + headerView.getMeasuredWidth();
            int bottom = top + headerView.getMeasuredHeight();
            headerView.layout(left, top, right, bottom);
        }
        
        private void setHeaderBottom(int bottom) {
            int left = getPaddingLeft();
            // Places the header so that its bottom edge is at paddingTop + bottom, e.g. paddingTop
            // 0, bottom 30 and height 40 give a top of -10, partly above the list.
            int top = getPaddingTop() + bottom - headerView.getMeasuredHeight();
            int right = left + headerView.getMeasuredWidth();
            int bottom2 = top + headerView.getMeasuredHeight();
            headerView.layout(left, top, right, bottom2);
        }
        
        /**
         * Update the header view based on the position offset of the list
         * 
         * Checks if the next group is visible, if so does header push
         */
        public final void updateHeader(int firstVisibleItem) {
            int reservePos, childPos, topChildPos = 0, topGroup;
            
            // Group of the first visible row; it is -1 when that row belongs to no group.
            long firstVisiblePos = getExpandableListPosition(firstVisibleItem);
            topGroup = getPackedPositionGroup(firstVisiblePos); // current group at top of list
            
            // reservePos is the index, among visible children, of the row for group topGroup + 1;
            // it may be negative or past the last child.
            long reserveGroupPos = getPackedPositionForGroup(topGroup + 1);
            reservePos = getFlatListPosition(reserveGroupPos) - firstVisibleItem;
            
            boolean headerPushed = false;
            
            // next is the following group of the pinned header type, which can lie past topGroup +
            // 1.
            int next = findNextHeaderGroup(topGroup);
            if (next != -1) {
                long nextGroupPos = getPackedPositionForGroup(next);
                childPos = getFlatListPosition(nextGroupPos) - firstVisibleItem;
                
                View nextChild = getChildAt(childPos);
                // Once that row's top reaches headerOffset, the header switches to that group.
                if (nextChild != null && nextChild.getTop() <= headerOffset) {
                    // push header off to the next view
                    topGroup = next;
                    setupHeader(topGroup);
                } else {
                    if (topGroup == -1) {
                        headerGroup = -1;
                        headerView = null;
                    } else if (topGroup >= 0) {
                        setupHeader(topGroup);
                         
                        if (reservePos >= 0 && reservePos < getChildCount()) {
                            // make sure that we don't overlap with children in this group
                            View child = getChildAt(reservePos);
                            // Push check, e.g. paddingTop 0, headerOffset 0, header 40 and divider
                            // 1: a next row whose top is 30 (below 41) pushes the header so its
                            // bottom sits at 30, while a top of 41 or more leaves it at the
                            // offset.
                            if (headerView == null || child == null || child.getTop() >= getPaddingTop() + headerView.getMeasuredHeight() + getDividerHeight() + headerOffset) {
                                // either no room for divider or no divider in sight -- no pushing
                            } else {
                                // now we want to push that child as well with the divider to avoid overlap
                                headerPushed = true;
                                topChildPos = child.getTop();
                            }
                        }
                    }
                }
            } else {
                // With no later pinned-type group, the header follows topGroup with no push check.
                if (topGroup >= 0)
                    setupHeader(topGroup);
            }
            
            // No header, or a hidden one, is removed from the container; otherwise it is placed
            // pushed or at the offset.
            if (headerView == null || headerView.getVisibility() != View.VISIBLE)
                clearHeaderView(container);
            else if (headerPushed)
                setHeaderBottom(topChildPos);
            else
                layoutHeader();
        }
        
        public final int findNextHeaderGroup(int from) {
            // Linear scan from from + 1; from -1 scans from group 0, and -1 is returned when no
            // later group has the pinned type.
            int num = pinnedAdapter.getGroupCount();
            for (int i = from + 1; i < num; i++) {
                int type = pinnedAdapter.getGroupType(i);
                if (type == pinnedHeaderType)
                    return i;
            }
            
            return -1;
        }
        
        @Override
        public void setAdapter(ExpandableListAdapter adapter) {
            super.setAdapter(adapter);
            
            // A null adapter leaves pinnedAdapter as it was.
            if (adapter == null)
                return;
            
            // Any other non-null adapter type fails this cast, so adapters must extend
            // PinnedHeaderAdapter; the adapter then holds this list for its own binding work.
            pinnedAdapter = (PinnedHeaderAdapter) adapter;
            PinnedHeaderAdapter.attachListViewOf(pinnedAdapter, this);
        }
        
        @Override
        public void setOnGroupCollapseListener(OnGroupCollapseListener onGroupCollapseListener) {
            this.groupCollapseListener = onGroupCollapseListener;
        }
        
        @Override
        public void onGroupCollapse(int groupPosition) {
            if (groupCollapseListener != null)
                groupCollapseListener.onGroupCollapse(groupPosition);
            
            // When the header's own group collapses, the list scrolls so that group's row sits at
            // the header offset, and the header fields are cleared so the next updateHeader
            // rebuilds or removes it.
            if (headerView != null && headerView.getVisibility() == View.VISIBLE && groupPosition == headerGroup) {
                long grouppos = ExpandableListView.getPackedPositionForGroup(groupPosition);
                int pos = getFlatListPosition(grouppos);
                setSelectionFromTop(pos, headerOffset);
                headerGroup = -1;
                headerView = null;
            }
        }
        
        @Override
        public void setOnScrollListener(AbsListView.OnScrollListener listener) {
            scrollListener = listener;
        }
        
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if (scrollListener != null)
                scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            
            // Header work is skipped with no adapter, no groups or no visible rows.
            if (pinnedAdapter != null && pinnedAdapter.getGroupCount() > 0 && visibleItemCount > 0)
                updateHeader(firstVisibleItem);
        }
        
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (scrollListener != null)
                scrollListener.onScrollStateChanged(view, scrollState);
        }
        
        @Override
        public void dispatchDraw(Canvas canvas) {
            // The header is drawn first and the rows are then clipped to below its bottom, e.g. a
            // header with top -10 and height 40 leaves rows drawn only from y 30 down, so no row
            // paints over it.
            if (headerView != null && headerView.getVisibility() == View.VISIBLE) {
                int clipBottom = headerView.getHeight() + headerView.getTop();
                drawChild(canvas, headerView, getDrawingTime());
                canvas.save();
                canvas.clipRect(0, clipBottom, canvas.getWidth(), canvas.getHeight());
                super.dispatchDraw(canvas);
                canvas.restore();
            } else
                super.dispatchDraw(canvas);
        }
        
        public void setPinnedHeaderViewType(int viewtype) {
            pinnedHeaderType = viewtype;
        }
        
        public boolean setGroupExpanded(int position, boolean expand) {
            // Pins when expanding and unpins when collapsing before changing the group; expanding
            // a group that is already expanded returns true without calling expandGroup.
            setGroupPinned(position, expand);
            
            boolean expanded = isGroupExpanded(position);
            if (!expand)
                return collapseGroup(position);
            if (!expanded)
                return expandGroup(position);
            return true;
        }
        
        public void setOnGroupExpandStateChangingListener(ExpandStateListener l) {
            expandStateListener = l;
        }
        
        /**
         * Animates the expansion of the group at the specified position
         * 
         * @return true if the group has been expanded or an animation is scheduled
         *              false if the group cannot be expanded or scheduling failed
         */
        @Override
        public boolean expandGroup(int groupPosition, boolean animate) {
            // The last group uses the platform's animated expand; any other group is pinned with
            // animation, so its stack row grows while the superclass expands without animation.
            if (animate) {
                if (groupPosition == pinnedAdapter.getGroupCount() - 1) {
                    /* Use the standard expand for the last group */
                    return super.expandGroup(groupPosition, true);
                } else
                    setGroupPinnedAnimated(groupPosition, animate);
            }
            
            // pass false to expandGroup so we don't execute the standard expand animation
            return super.expandGroup(groupPosition, false);
        }
        
        private int getHeightOfHeader() {
            // Bottom of the header measured from below the top padding, e.g. offset 20 plus height
            // 40 gives 60; with no header it is the offset alone.
            return headerOffset + (headerView == null ? 0 : headerView.getMeasuredHeight());
        }
        
        public final void animateExpand(final HeaderStackView headerView, int height, final GroupHeaderState state) {
            if (animating)
                return;
            
            // 250 ms growth from 0 to the stack's full height; the true flag makes the constructor
            // zero the layout height first and keeps the view visible at the end.
            HeaderAnimation anim = new HeaderAnimation(headerView, 250, 0, height, true);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    // At the end, animations are blocked, the adapter is unpinned and notified, so
                    // the group reports its real children again and they replace the stack row.
                    animating = true;
                    headerView.setAnimation(null);
                    
                    PinnedHeaderAdapter.setPinnedStateOf(getPinnedAdapterOf(PinnedExpandableListView.this), false, -1, false);
                    getPinnedAdapterOf(PinnedExpandableListView.this).notifyDataSetChanged();
                }
                
                @Override
                public void onAnimationRepeat(Animation animation) {
        
                }
    
                @Override
                public void onAnimationStart(Animation animation) {
    
                }
            });
            
            headerView.startAnimation(anim);
            // Kept in the group's state so the animation can be found per group.
            state.animation = anim;
        }
        
        public final void animateCollapse(final HeaderStackView headerView, int height, int targetTop, final GroupHeaderState state) {
            if (animating)
                return;
            
            // Shrinks from the current height to targetTop; the false flag makes the view GONE at
            // the end.
            HeaderAnimation anim = new HeaderAnimation(headerView, 250, height, targetTop, false);
            // Starts the layout height at the animation's start height so the first frame begins
            // from it.
            headerView.getLayoutParams().height = height;
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    animating = true;
                    headerView.setAnimation(null);
                    
                    PinnedHeaderAdapter.setPinnedStateOf(getPinnedAdapterOf(PinnedExpandableListView.this), false, -1, false);
                    // The real collapse runs only after the shrink; the state is reset so the
                    // group row binds as expanded again and the next stack takes its full measured
                    // height, since -1 makes the min in getChildView negative.
                    PinnedExpandableListView.this.collapseGroup(HeaderStackView.getGroupIndex(headerView));
                    state.hidden = false;
                    state.measuredHeight = -1;
                }
                
                @Override
                public void onAnimationRepeat(Animation animation) {
                    
                }
                
                @Override
                public void onAnimationStart(Animation animation) {
                    
                }
            });
            headerView.startAnimation(anim);
            state.animation = anim;
        }
    }
    
    /**
     * Called from the posted pin tasks, with false after pinning without animation and true after
     * pinning with it, and with the header view or the group's row, which is null when off screen.
     */
    public interface ExpandStateListener {
        void onExpandStateChanged(boolean isExpanded, View viewAtPos);
    }
    
    /**
     * Draws the stacked child views of a pinned group
     */
    public static class HeaderStackView extends View {
        /**
         * Adapter and group whose state onLayout updates during an animation.
         */
        public PinnedHeaderAdapter adapter;
        
        public int groupIndex;
        public List<View> childViews;
        /**
         * Set by setSize; a height of 0 skips drawing, and both values are the fallback sizes in
         * onMeasure.
         */
        public int height;
        public int width;
        
        /**
         * When true, the measured height comes from the measure spec, which the animated layout
         * height sets.
         */
        public boolean wrapHeight = false;
        
        public HeaderStackView(Context context) {
            super(context);
            childViews = new ArrayList<View>();
        }
        
        /**
         * Drops earlier children; addChildView must follow to fill the stack again.
         */
        public void bind(PinnedHeaderAdapter adapter, int index) {
            this.adapter = adapter;
            groupIndex = index;
            childViews.clear();
        }
        
        public void addChildView(View view) {
            // we need to layout the child before any rebinding/measuring are done on the container
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
            
            // The child is never added to a parent, so its background bounds are set here by hand.
            if (view.getBackground() != null)
                view.getBackground().setBounds(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
            
            childViews.add(view);
        }
        
        @Override
        public void onDraw(Canvas canvas) {
            // Rows blanked with setSize(0, 0) draw nothing.
            if (height == 0)
                return;
            
            canvas.save();
            int childCount = childViews.size();
            // Each child is drawn at the current origin and the canvas is then moved down by its
            // height, so children stack top to bottom.
            for (int i = 0; i < childCount; i++) {
                View child = childViews.get(i);
                int childHeight = child.getMeasuredHeight();
                if (child.getBackground() != null)
                    child.getBackground().setBounds(0, 0, child.getMeasuredWidth(), childHeight);
                child.draw(canvas);
                canvas.translate(0, childHeight);
            }
            
            canvas.restore();
        }
        
        @Override
        public void onLayout(boolean changed, int left, int top, int right, int bottom) {
            super.onLayout(changed, left, top, right, bottom);
            
            // During an animation, records the current laid-out height in the group state; a later
            // bind without animation starts from the smaller of this and the full height, so a
            // collapse after an expansion starts from the height shown.
            if (getAnimation() != null)
                PinnedHeaderAdapter.setGroupHeightOf(adapter, groupIndex, getHeight());
        }
        
        public void setWrapHeight(boolean b) {
            wrapHeight = b;
        }
        
        public void setSize(int width, int height) {
            this.width = width;
            this.height = height;
        }
        
        @Override
        public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // getDefaultSize returns the spec size under AT_MOST or EXACTLY and the given size
            // only under UNSPECIFIED, so with wrapHeight an unspecified height measures as 0.
            if (wrapHeight) 
                setMeasuredDimension(getDefaultSize(width, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
            else
                setMeasuredDimension(getDefaultSize(width, widthMeasureSpec), getDefaultSize(height, heightMeasureSpec));
        }
        
        public static int getGroupIndex(HeaderStackView v) {
            return v.groupIndex;
        }
    }
    
    /**
     * Per-group record kept in the adapter's groupStates at the group's index.
     */
    public static class GroupHeaderState {
        /**
         * True makes getGroupView bind the group row as collapsed; set when pinning without
         * animation and cleared at the end of the collapse.
         */
        public boolean hidden = false;
        /**
         * Last known stack height in pixels, or -1 when unknown.
         */
        public int measuredHeight = -1;
        
        public HeaderAnimation animation;
    }
    
    public static class HeaderAnimation extends Animation {
        public View target;
        public int startHeight;
        public int endHeight;
        public int heightDelta;
        public boolean collapsing;
        
        /**
         * Despite its name, collapse true zeros the target's layout height at construction and
         * keeps the target visible at the end.
         */
        public HeaderAnimation(View target, int duration, int startHeight, int stopHeight, boolean collapse) {
            setDuration(duration);
            this.target = target;
            this.startHeight = startHeight;
            endHeight = stopHeight;
            collapsing = collapse;
            // Signed change, e.g. 0 to 400 gives 400 and 400 to 100 gives -300.
            heightDelta = stopHeight - startHeight;
            
            if (collapse) {
                 target.getLayoutParams().height = 0;
            }
        }
        
        @Override
        public void applyTransformation(float tval, Transformation t) {
            if (tval < 1) {
                // Linear step, e.g. start 0 and delta 400 at tval 0.25 give 100.
                target.getLayoutParams().height = startHeight + (int) (heightDelta * tval);
                target.requestLayout();
            } else {
                // The end frame sets the exact end height, and with collapsing false also hides
                // the target.
                if (!collapsing)
                    target.setVisibility(GONE);
                target.getLayoutParams().height = endHeight;
                target.requestLayout();
            }
        }
    }
    
    public PinnedExpandableListView listView;
    /**
     * Header currently attached as the second child, or null.
     */
    public View headerView;
    
    public PinnedHeaderExpandableListContainer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    public PinnedHeaderExpandableListContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        
        // The list is built with the same attributes and style as this frame.
        listView = new PinnedExpandableListView(context, attrs, defStyle);
        listView.setParentView(this);
        listView.setGroupIndicator(null);
        addView(listView);
        
        // do childCount compare for header visibility
        final View v = new View(context);
        // The placeholder holds index 1 so setHeaderView and removeHeaderView, which only remove
        // index 1 when there are two children, never remove the list.
        v.setVisibility(View.INVISIBLE);
        addView(v);
    }
    
    public static void attachHeaderView(PinnedHeaderExpandableListContainer parent, View view) {
        parent.setHeaderView(view);
    }
    
    public static void clearHeaderView(PinnedHeaderExpandableListContainer parent) {
        parent.removeHeaderView();
    }
    
    /**
     * Replaces whatever sits at index 1, the placeholder or an earlier header, then appends the
     * new header.
     */
    private void setHeaderView(View view) {
        headerView = view;
        
        if (getChildCount() == 2)
            removeViewAt(1);
        
        super.addView(view);
    }
    
    public final void removeHeaderView() {
        headerView = null;
        // After removal only the list is left, so the next setHeaderView just appends.
        if (getChildCount() == 2)
            removeViewAt(1);
    }

    
    public PinnedExpandableListView getExpandableListView() {
        return listView;
    }
    
    @Override
    public void dispatchDraw(Canvas canvas) {
        // Only the list is drawn here; the header at index 1 is drawn by the list's dispatchDraw
        // instead.
        drawChild(canvas, listView, 0);
    }
    
    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Only the list is laid out, filling the frame; the list itself positions the header.
        listView.layout(0, 0, right - left, bottom - top);
    }
    
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The frame measures all children, then the header is measured again to the list's content
        // width.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (headerView != null)
            PinnedExpandableListView.remeasureHeader(listView);
    }
    
    /**
     * Configurable view adapter that provides headers for the ExpandableListView
     */
    public static abstract class PinnedHeaderAdapter extends BaseExpandableListAdapter {
        public Context context;
        public PinnedExpandableListView listView;
        /**
         * First real child index shown in the stack; the pinned group reports firstChildIndex + 1
         * rows, the last of which holds the stack.
         */
        public int firstChildIndex;
        
        /**
         * Pinned state, written only through setPinnedState.
         */
        public boolean pinnedActive = false;
        public boolean animateExpand = false;
        public int pinnedGroup = -1;
        
        /**
         * Grown on demand so that index i holds the state of group i.
         */
        public ArrayList<GroupHeaderState> groupStates = new ArrayList<GroupHeaderState>();
        
        public static void attachListViewOf(PinnedHeaderAdapter adapter, PinnedExpandableListView listView) {
            adapter.attachListView(listView);
        }
        
        public static PinnedExpandableListView getListViewOf(PinnedHeaderAdapter adapter) {
            return adapter.listView;
        }
        
        public static void setGroupHeightOf(PinnedHeaderAdapter adapter, int group, int height) {
            adapter.setGroupHeight(group, height);
        }
        
        public static void setPinnedStateOf(PinnedHeaderAdapter adapter, boolean changingToPinned, int toGroup, boolean animate) {
            adapter.setPinnedState(changingToPinned, toGroup, animate);
        }
        
        public static GroupHeaderState groupStateAt(PinnedHeaderAdapter adapter, int group) {
            return adapter.ensureGroupState(group);
        }
        
        public final GroupHeaderState ensureGroupState(int group) {
            // Grows the list up to the group, e.g. size 1 and group 3 add three records, at
            // indexes 1 to 3.
            if (group >= groupStates.size()) {
                int size = groupStates.size();
                for (int i = size; i <= group; i++)
                    groupStates.add(new GroupHeaderState());
            }
            
            return groupStates.get(group);
        }
        
        public final void setGroupHeight(int group, int height) {
            // Does not grow the list, so the group's state must already exist.
            groupStates.get(group).measuredHeight = height;
        }
        
        public final void attachListView(PinnedExpandableListView listView) {
            this.listView = listView;
            this.context = listView.getContext();
        }
        
        @Override
        public final int getChildType(int groupPos, int childPos) {
            // Type 0 is kept for the stack row and subclass types are shifted up by 1, so
            // getChildTypeForGroup must stay below getExtraChildTypeCount; the default gives two
            // types, the stack and one normal type.
            if (pinnedActive && pinnedGroup == groupPos)
                return 0;
            else
                return getChildTypeForGroup(groupPos, childPos) + 1;
        }
        
        public int getChildTypeForGroup(int groupPosition, int childPosition) {
            return 0;
        }
        
        @Override
        public final int getChildTypeCount() {
            return getExtraChildTypeCount() + 1;
        }
        
        public int getExtraChildTypeCount() {
            return 1;
        }
        
        @Override
        public final View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            // The pinned group binds a HeaderStackView instead of real children; the converted
            // view is assumed to be one, as only this type-0 path makes them.
            if (pinnedActive && pinnedGroup == groupPosition) {
                HeaderStackView stackView;
                if (convertView == null) {
                    stackView = new HeaderStackView(context);
                    convertView = stackView;
                } else
                    stackView = (HeaderStackView) convertView;
                
                /* ensure that the state exists */
                if (groupPosition >= groupStates.size()) {
                    int size = groupStates.size();
                    for (int i = size; i <= groupPosition; i++)
                        groupStates.add(new GroupHeaderState());
                }
                
                // Rows before the last are zero-size placeholders for the first firstChildIndex
                // children; only the last row carries the stack.
                if (!isLastChild) {
                    // blank out the view
                    stackView.setSize(0, 0);
                    return convertView;
                }
                
                // Children are measured at the list's width and their natural height.
                int widthSpec = MeasureSpec.makeMeasureSpec(listView.getWidth(), MeasureSpec.EXACTLY);
                int heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
                
                stackView.bind(this, groupPosition);
                int childCount = getChildCountForGroup(groupPosition);
                int measureHeight = 0;
                // Fresh child views are measured from firstChildIndex; once the total reaches the
                // list height the rest is estimated and the loop stops, and the child that crossed
                // the line counts toward the height but is not drawn.
                for (int i = firstChildIndex; i < childCount; i++) {
                    boolean isLast = i == childCount - 1;
                    View v = getChildViewForGroup(groupPosition, i, isLast, null, parent);
                    v.measure(widthSpec, heightSpec);
                    measureHeight += v.getMeasuredHeight();
                    if (measureHeight >= listView.getHeight()) {
                        int remainingCount = childCount - i - 1; /* Subtract 1 from child count to exclude last child */
                        // Estimate from the average so far, e.g. list height 1000 and 20 children
                        // of 100: at i 9 the total is 1000, 10 remain at an average of 100, giving
                        // 2000 with children 0 to 8 drawn.
                        measureHeight += remainingCount * (measureHeight / (i - firstChildIndex + 1));
                        break;
                    }
                    
                    stackView.addChildView(v);
                }
                
                GroupHeaderState state = groupStates.get(groupPosition);
                // The row's layout height is the full estimated height until an animation changes
                // it.
                stackView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, measureHeight));
                
                // Expanding: the stack measures from its layout height and grows from 0 to the
                // full height.
                if (animateExpand) {
                    stackView.setSize(listView.getWidth(), measureHeight);
                    stackView.setWrapHeight(true);
                    
                    state.measuredHeight = measureHeight;
                    PinnedExpandableListView.startExpandAnimation(listView, stackView, measureHeight, state);
                } else {
                    int height = measureHeight;
                    // Collapsing starts from the smaller of the recorded and the measured height
                    // when the recorded one is 0 or more, e.g. 240 and 600 give 240, while -1
                    // keeps 600.
                    int availHeight = Math.min(groupStates.get(groupPosition).measuredHeight, measureHeight);
                    if (0 <= availHeight)
                        height = availHeight;
                    
                    final int visHeight = listView.getHeight();
                    final HeaderStackView f_stackView = stackView;
                    final int finalHeight = height;
                    // Posted so the stack's top is read after the list has laid it out.
                    listView.post(new Runnable() {
                        @Override
                        public void run() {
                            int curTop = 0;
                                
                            // When this group is in the header, the heights of the following group
                            // rows and expanded children are added up from the header's bottom
                            // until they fill the list.
                            if (PinnedExpandableListView.getHeaderGroup(listView) == groupPosition) {
                                int headerHeight = PinnedExpandableListView.getHeaderHeightOf(listView);
                                curTop = headerHeight;
                                
                                int i = groupPosition + 1;
                                int groupCount = getGroupCount();
                                
                                while (curTop < visHeight && i < groupCount) {
                                    boolean expanded = listView.isGroupExpanded(i);
                                    View head = getGroupView(i, expanded, null, listView);
                                    head.measure(widthSpec, heightSpec);
                                    curTop += head.getMeasuredHeight();
                                    if (curTop >= visHeight)
                                        break;
                                    
                                    if (expanded) {
                                        int count = getChildrenCount(i);
                                        for (int j = 0; j < count; j++) {
                                            View child = getChildViewForGroup(i, j, j == count - 1, null, listView);
                                            child.measure(widthSpec, heightSpec);
                                            curTop += child.getMeasuredHeight();
                                            if (curTop >= visHeight)
                                                break;
                                        }
                                    }
                                    
                                    i++;
                                }
                                
                                // If they fill it, the stack shrinks until its bottom meets the
                                // header's bottom, e.g. header height 60 and stack top -200 give
                                // 260; otherwise it shrinks to 0.
                                if (curTop >= visHeight)
                                    curTop = headerHeight - f_stackView.getTop();
                                else
                                    curTop = 0;
                            }
                            
                            PinnedExpandableListView.startCollapseAnimation(listView, f_stackView, finalHeight, curTop, state);
                        }
                    });
                    
                    // Made visible again because an earlier animation end can leave the view GONE.
                    stackView.setSize(listView.getWidth(), height);
                    stackView.setWrapHeight(false);
                    stackView.setVisibility(View.VISIBLE);
                }
                
                return convertView;
            }
            
            // Every other group is bound by the subclass.
            return getChildViewForGroup(groupPosition, childPosition, isLastChild, convertView, parent);
        }
        
        @Override
        public final int getChildrenCount(int groupPos) {
            // Pinned group: the placeholder rows plus the stack row.
            if (pinnedActive && pinnedGroup == groupPos)
                return firstChildIndex + 1;
            else
                return getChildCountForGroup(groupPos);
        }
        
        @Override
        public final View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            GroupHeaderState state = ensureGroupState(groupPosition);
            // A hidden state binds the group row as collapsed even while the group is expanded.
            boolean useExpand = isExpanded && !state.hidden;
            return getGroupViewFor(groupPosition, useExpand, convertView, parent);
        }
        
        public boolean isPinnedGroup(int groupPosition) {
            return (pinnedActive && groupPosition == pinnedGroup);
        }
        
        public final void setPinnedState(boolean changingToPinned, int toGroup, boolean animate) {
            // Only records the state; callers notify the adapter themselves when the row count
            // must change.
            pinnedActive = changingToPinned;
            pinnedGroup = toGroup;
            animateExpand = animate;
        }
        
        public void setFirstChildIndex(int i) {
            firstChildIndex = i;
        }
        
        /**
         * Real child count, used for unpinned groups and for building the stack.
         */
        public abstract int getChildCountForGroup (int groupPosition);
        public abstract View getGroupViewFor(int groupPosition, boolean isExpanded, View groupView, ViewGroup parent);
        public abstract View getChildViewForGroup(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent);
    }
}
