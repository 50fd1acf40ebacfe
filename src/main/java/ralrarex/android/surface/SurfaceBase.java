/*
 * Turns raw Android MotionEvents into ordered, per-component touch events for a frame-based
 * surface. On the input thread, dispatchMotionEvent captures each event into a snapshot that
 * processSnapshot records as the start and current touch state and uses to measure two-pointer
 * distance changes; while a dispatch is running, snapshots are buffered instead. Each frame,
 * beginFrame marks which components are still referenced and opens addComponent, then
 * beginDispatch prepares the queues and handleComponent builds events for one component at a time.
 * endDispatch merges and orders the events, delivers them to handleEvent, clears the touch state
 * and replays buffered snapshots. beginDispatch must run before handleComponent, because it
 * creates the frame event list.
 */
package ralrarex.android.surface;

import android.os.Build;
import android.view.MotionEvent;

import ralrarex.android.ui.Graphics;
import ralrarex.android.util.BitUtil;
import ralrarex.android.util.FastVector;

public abstract class SurfaceBase {

    /**
     * Plain copy of one MotionEvent: the action, the primary position and every pointer's id and
     * coordinates, so the event's data outlives the event.
     */
    private static final class TouchSnapshot {

        /**
         * Thin wrapper over the per-pointer MotionEvent accessors, used only on the SDK 7 and
         * later branch of capture; it must have an event set before any getter is called.
         */
        final class PointerReader {

            private MotionEvent event;

            public final int getPointerCount() {
                return event.getPointerCount();
            }

            public final int getPointerId(final int i) {
                return event.getPointerId(i);
            }

            public final void setEvent(final MotionEvent event) {
                this.event = event;
            }

            /**
             * An index the event rejects yields 0 rather than an exception, so capture still fills
             * every coordinate slot.
             */
            public final float getPointerX(final int i) {
                try {
                    return event.getX(i);
                } catch (Exception e) {
                    return 0;
                }
            }

            public final float getPointerY(final int i) {
                try {
                    return event.getY(i);
                } catch (Exception e) {
                    return 0;
                }
            }

        }

        /**
         * -1 marks a snapshot that holds no touch; the constructor and endDispatch set it, and
         * isReleased tests it.
         */
        public int action;
        public float x;
        public float y;
        public int pointerCount;
        public int pointerIds[];
        /**
         * Two floats per pointer, x then y, so pointer i lives at i * 2 and i * 2 + 1.
         */
        public float pointerCoords[];

        /**
         * Shared by every snapshot and created lazily; capture re-points it at each event before
         * reading.
         */
        private static PointerReader reader;

        public TouchSnapshot() {
            action = -1;
        }

        /**
         * The primary y has the surface's status bar offset added, so later hit tests work in the
         * shifted coordinate space.
         */
        public final void capture(final SurfaceBase surface, final MotionEvent event) {
            action = event.getAction();
            x = event.getX();
            y = event.getY() + surface.statusBarOffset;
            if (Build.VERSION.SDK_INT >= 7) {
                if (reader == null) {
                    reader = new TouchSnapshot.PointerReader();
                }
                reader.setEvent(event);
                pointerCount = reader.getPointerCount();
                // The arrays are reallocated only when the pointer count changes, so a steady
                // stream of same-sized events reuses them.
                if (pointerIds == null || pointerIds.length != pointerCount) {
                    pointerIds = new int[pointerCount];
                    pointerCoords = new float[pointerCount * 2];
                }
                for (int i = 0; i < pointerCount; i++) {
                    pointerIds[i] = reader.getPointerId(i);
                    pointerCoords[i * 2 + 0] = reader.getPointerX(i);
                    pointerCoords[i * 2 + 1] = reader.getPointerY(i);
                }
            } else {
                // Without per-pointer access, one pointer with id 0 is recorded at the already
                // offset primary position.
                pointerCount = 1;
                if (pointerIds == null || pointerIds.length != pointerCount) {
                    pointerIds = new int[pointerCount];
                    pointerCoords = new float[pointerCount * 2];
                }
                pointerIds[0] = 0;
                pointerCoords[0] = x;
                pointerCoords[1] = y;
            }
        }

        /**
         * The source must have been filled by capture or copyFrom first, since its arrays are read
         * without a null check. The arrays are resized to the source's length, not to
         * pointerCount.
         */
        public final void copyFrom(final TouchSnapshot snapshot) {
            action = snapshot.action;
            x = snapshot.x;
            y = snapshot.y;
            pointerCount = snapshot.pointerCount;
            if (pointerIds == null || pointerIds.length != snapshot.pointerIds.length) {
                pointerIds = new int[snapshot.pointerIds.length];
            }
            System.arraycopy(snapshot.pointerIds, 0, pointerIds, 0, pointerIds.length);
            if (pointerCoords == null || pointerCoords.length != snapshot.pointerCoords.length) {
                pointerCoords = new float[snapshot.pointerCoords.length];
            }
            System.arraycopy(snapshot.pointerCoords, 0, pointerCoords, 0, pointerCoords.length);
        }

        public final boolean isReleased() {
            return action == -1;
        }

    }

    /**
     * Touch bound to one component key: the start position, the last position that stepped
     * dragging has consumed, and the two parts of the split key.
     */
    private final class TrackedTouch {

        /**
         * Component key this touch belongs to; lookups compare it with TouchComponent.getKey.
         */
        public long touchId;
        public int gridX;
        public int gridY;
        public float startX;
        public float startY;
        public float lastX;
        public float lastY;
        public TouchComponent component;

    }

    /**
     * Components registered for the current frame, re-sorted by priority in beginDispatch;
     * clearComponents empties it but the objects stay in allComponents.
     */
    private FastVector<TouchComponent> activeComponents;
    /**
     * Every component ever created; entries whose inUse flag is false after beginFrame are
     * recycled by addComponent.
     */
    private FastVector<TouchComponent> allComponents;
    private boolean touchActive;
    /**
     * True between beginFrame and endFrame; addComponent returns null while it is false.
     */
    public boolean dirty;
    /**
     * Components a press started on and that are still being followed.
     */
    private FastVector<TrackedTouch> activeTouches;
    /**
     * Components that produced a holding event in the last dispatch; endDispatch rebuilds it each
     * time a touch is present.
     */
    private FastVector<TrackedTouch> hoverTouches;
    /**
     * Owns every TrackedTouch; an entry is free when neither activeTouches nor hoverTouches holds
     * it.
     */
    private FastVector<TrackedTouch> touchPool;
    /**
     * Events handleComponent builds during one dispatch, merged into queuedEvents by endDispatch.
     */
    private FastVector<TouchEvent> frameEvents;
    /**
     * Delivery queue that endDispatch drains through handleEvent, front first.
     */
    private FastVector<TouchEvent> queuedEvents;
    /**
     * Snapshot from the first motion event since the last dispatch; press-and-release and drag
     * checks compare against it.
     */
    private TouchSnapshot startSnapshot;
    private TouchSnapshot currentSnapshot;
    /**
     * Snapshots received while deferring, replayed in arrival order at the end of endDispatch;
     * slots are reused across dispatches.
     */
    private TouchSnapshot pendingSnapshots[];
    private int pendingCount;
    /**
     * Set from beginDispatch until the end of endDispatch so that processSnapshot buffers instead
     * of changing live state.
     */
    private boolean deferring;
    /**
     * Two event pools: index 1 holds events with point arrays for types 11 and 12, index 0 all
     * others. eventCounts tracks the next unused slot in each.
     */
    private FastVector<TouchEvent> eventLists[];
    private int eventCounts[];
    private int statusBarOffset;
    private boolean multiTouchSupported;
    /**
     * One row per tracked pointer: x, y and pointer id, with id -1 meaning the slot is empty.
     */
    private int lastPoints[][];
    /**
     * Positions of both pointers at the moment two pointers first became present, used as the
     * gesture origin.
     */
    private int gesturePoints[][];
    /**
     * Sum of distance changes between the two pointers since it was last consumed or reset.
     */
    private int pinchDelta;
    private boolean gestureStarted;
    protected int scalePercent;
    public int cursorX;
    public int cursorY;
    private int viewWidth;
    private int viewHeight;
    private int offsetX;
    private int offsetY;

    /**
     * One capture target shared by all surfaces; dispatchMotionEvent is synchronized per instance,
     * and processSnapshot copies the data out at once.
     */
    private static TouchSnapshot sharedSnapshot = new TouchSnapshot();

    protected SurfaceBase() {
        super();
        allComponents = new FastVector<TouchComponent>();
        activeComponents = new FastVector<TouchComponent>();
        startSnapshot = new TouchSnapshot();
        currentSnapshot = new TouchSnapshot();
        activeTouches = new FastVector<TrackedTouch>();
        hoverTouches = new FastVector<TrackedTouch>();
        touchPool = new FastVector<TrackedTouch>();
        queuedEvents = new FastVector<TouchEvent>();
        multiTouchSupported = (Build.VERSION.SDK_INT >= 7);
        // Both slots start empty, so the first two-pointer snapshot counts as a gesture start.
        lastPoints = new int[][] {
            {0, 0, -1},
            {0, 0, -1}
        };
        gesturePoints = new int[2][2];
        gestureStarted = false;
        scalePercent = 100;
        pendingSnapshots = new TouchSnapshot[0];
        pendingCount = 0;
        deferring = false;
        eventLists = (FastVector<TouchEvent>[]) new FastVector[] {
            new FastVector<TouchEvent>(), new FastVector<TouchEvent>()
        };
        eventCounts = new int[2];
        statusBarOffset = -18;
    }

    /**
     * Linear search by key; returns the first match or -1.
     */
    private static int indexOfTouch(final FastVector<TrackedTouch> list, final long id) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).touchId == id) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Reuses the first pooled touch not held by either list, or grows the pool, then fills every
     * field, so no value from an earlier use survives.
     */
    private TrackedTouch acquireTouch(final long id, final float x, final float y, final TouchComponent component) {
        TrackedTouch t = null, t2;
        int i;
        for (i = 0; i < touchPool.size(); i++) {
            t = touchPool.get(i);
            if (!activeTouches.contains(t) && !hoverTouches.contains(t)) {
                break;
            }
        }
        // The loop leaves i equal to the pool size when no free entry was found, so only then is
        // t2 null.
        t2 = ((i < touchPool.size()) ? t : null);
        if (t2 == null) {
            touchPool.append(t2 = new TrackedTouch());
        }
        // gridX and gridY are the two parts BitUtil.splitLong returns for the key; endDispatch
        // matches them against a component's type and id.
        final int parts[] = BitUtil.splitLong(id);
        t2.touchId = id;
        t2.startX = x;
        t2.startY = y;
        t2.gridX = parts[0];
        t2.gridY = parts[1];
        t2.lastX = x;
        t2.lastY = y;
        t2.component = component;
        return t2;
    }

    // Pinch events (types 11 and 12) come from a separate pool that carries point arrays.
    private TouchEvent obtainEvent(final int type, final TouchComponent component) {
        // Selects the pool: 1 for types 11 and 12, 0 otherwise.
        int i = 0;
        if (type == 12 || type == 11) {
            i = 1;
        } else {
            i = 0;
        }
        // Slots are reused once beginDispatch zeroes eventCounts, so an event handed to
        // handleEvent is overwritten during a later dispatch and must not be kept.
        if (eventCounts[i] >= eventLists[i].size()) {
            eventLists[i].append(new TouchEvent());
        }
        final TouchEvent e = eventLists[i].get(eventCounts[i]);
        eventCounts[i]++;
        // Point arrays are allocated the first time a pool 1 slot is handed out.
        if (i == 1 && e.startPoints == null) {
            e.startPoints = new int[2][2];
            e.endPoints = new int[2][2];
        }
        e.reset();
        e.type = type;
        e.component = component;
        return e;
    }

    /**
     * Runs under the instance lock, so input-thread calls and the replay in endDispatch cannot
     * interleave with each other.
     */
    private synchronized void processSnapshot(final TouchSnapshot snapshot) {
        if (deferring) {
            // The buffer grows by one slot at a time, and each new slot gets its own snapshot so
            // copyFrom has a target.
            if (pendingCount >= pendingSnapshots.length) {
                final TouchSnapshot replace[] = new TouchSnapshot[pendingSnapshots.length + 1];
                System.arraycopy(pendingSnapshots, 0, replace, 0, pendingSnapshots.length);
                replace[replace.length - 1] = new TouchSnapshot();
                pendingSnapshots = replace;
            }
            pendingSnapshots[pendingCount].copyFrom(snapshot);
            pendingCount++;
        } else {
            // Only the first snapshot after a dispatch becomes the start; later ones update
            // currentSnapshot alone.
            if (startSnapshot.isReleased()) {
                startSnapshot.copyFrom(snapshot);
            }
            currentSnapshot.copyFrom(snapshot);
            if (multiTouchSupported) {
                int dx, dy;
                final int action = snapshot.action;
                // Cancel or outside drops both tracked pointers and any pending distance change.
                if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_OUTSIDE) {
                    lastPoints[0][2] = lastPoints[1][2] = -1;
                    pinchDelta = 0;
                } else {
                    int oldDistance = -1;
                    // Old distance is measured before the slots are refilled. Example: points (0,
                    // 0) and (30, 40) give sqrt(900 + 1600) = 50.
                    if (lastPoints[0][2] != -1 && lastPoints[1][2] != -1) {
                        dx = lastPoints[1][0] - lastPoints[0][0];
                        dy = lastPoints[1][1] - lastPoints[0][1];
                        oldDistance = (int) Math.sqrt(dx * dx + dy * dy);
                    }
                    // Both slots are cleared first, so a pointer missing from this snapshot leaves
                    // its slot empty.
                    lastPoints[0][2] = -1;
                    lastPoints[1][2] = -1;
                    for (int i = 0; i < snapshot.pointerCount; i++) {
                        final int pointerId = snapshot.pointerIds[i];
                        // Only pointer ids 0 and 1 are kept; id 0 is skipped when the action
                        // contains every bit of ACTION_POINTER_UP, and id 1 when it contains every
                        // bit of ACTION_POINTER_2_UP.
                        if (pointerId < 2 && ((pointerId != 0 || (action & MotionEvent.ACTION_POINTER_UP) != MotionEvent.ACTION_POINTER_UP) && (pointerId != 1 || (action & MotionEvent.ACTION_POINTER_2_UP) != MotionEvent.ACTION_POINTER_2_UP))) {
                            lastPoints[i][0] = (int) snapshot.pointerCoords[i * 2 + 0];
                            lastPoints[i][1] = (int) snapshot.pointerCoords[i * 2 + 1] + statusBarOffset;
                            lastPoints[i][2] = pointerId;
                        }
                    }
                    int newDistance = -1;
                    if (lastPoints[0][2] != -1 && lastPoints[1][2] != -1) {
                        dx = lastPoints[1][0] - lastPoints[0][0];
                        dy = lastPoints[1][1] - lastPoints[0][1];
                        newDistance = (int) Math.sqrt(dx * dx + dy * dy);
                    }
                    // Two pointers present now but not before: the current pair becomes the
                    // gesture origin and the start flag is raised until endDispatch clears it.
                    if (oldDistance == -1 && newDistance != -1) {
                        gesturePoints[0][0] = lastPoints[0][0];
                        gesturePoints[0][1] = lastPoints[0][1];
                        gesturePoints[1][0] = lastPoints[1][0];
                        gesturePoints[1][1] = lastPoints[1][1];
                        gestureStarted = true;
                    }
                    // Accumulates only while both distances exist. Example: 50 then 100 adds 50;
                    // losing a pointer resets the sum to 0.
                    if (oldDistance == -1 || newDistance == -1) {
                        pinchDelta = 0;
                    } else {
                        pinchDelta += newDistance - oldDistance;
                    }
                }
            }
        }
    }

    /**
     * Half-open bounds: with left 10 and width 20, x from 10 to 29 is inside and 30 is not.
     */
    private static boolean containsPoint(final int x, final int y, final int left, final int top, final int width, final int height) {
        return left <= x && x < left + width && top <= y && y < top + height;
    }

    /**
     * True when any touch in the list has the given first key part.
     */
    private static boolean hasPointer(final FastVector<TrackedTouch> list, final int gridX) {
        int i;
        for (i = 0; i < list.size(); i++) {
            if (list.get(i).gridX == gridX) {
                break;
            }
        }
        if (i == list.size()) {
            i = -1;
        }
        return i != -1;
    }

    private static boolean containsTouch(final FastVector<TrackedTouch> list, final long id) {
        return indexOfTouch(list, id) != -1;
    }

    public static void staticInit() {
    }

    public final TouchComponent getComponent(final int n) {
        return activeComponents.get(n);
    }

    /**
     * Only works while dirty is set; returns null otherwise. focusIndex becomes the component's
     * type and imageIndex its id, which endDispatch uses to find a component from a tracked touch.
     */
    public final TouchComponent addComponent(final int focusIndex, final int x, final int y, final int width, final int height, final int imageIndex, final TouchOption option) {
        TouchComponent free, appendedFree;
        int i;
        // Recycles the first component beginFrame left marked unused, calling reset on it first.
        if (dirty) {
            free = null;
            for (i = 0; i < allComponents.size(); i++) {
                if (!allComponents.get(i).inUse) {
                    free = allComponents.get(i);
                    free.reset();
                    break;
                }
            }
            // i reaches the list size only when no free component exists, so only then is a new
            // one appended.
            appendedFree = ((i < allComponents.size()) ? free : null);
            if (appendedFree == null) {
                allComponents.append(appendedFree = new TouchComponent());
            }
            appendedFree.surface = this;
            appendedFree.type = focusIndex;
            appendedFree.x = x;
            appendedFree.y = y;
            appendedFree.width = width;
            appendedFree.height = height;
            appendedFree.id = imageIndex;
            appendedFree.option = option;
            appendedFree.inUse = true;
            activeComponents.append(appendedFree);
            return appendedFree;
        }
        return null;
    }

    /**
     * Searches the events still waiting in queuedEvents, which during handleEvent are the ones not
     * yet delivered.
     */
    protected final TouchEvent findEventByTouch(final long touchId, final int type) {
        TouchEvent touchEvent = null;
        for (int size = queuedEvents.size(), i = 0; i < size; ++i) {
            touchEvent = queuedEvents.get(i);
            if (touchEvent.component.getKey() == touchId && (type == -1 || touchEvent.type == type)) {
                return touchEvent;
            }
        }
        return null;
    }

    /**
     * Empties only the active list; beginFrame decides which of the components remain reusable.
     */
    public final void clearComponents() {
        activeComponents.reset();
    }

    public final synchronized void onReset() {
    }

    /**
     * Entry point for platform touch input; the event is copied at once, so the MotionEvent is not
     * held afterward.
     */
    public final synchronized void dispatchMotionEvent(final MotionEvent motionEvent) {
        SurfaceBase.sharedSnapshot.capture(this, motionEvent);
        this.processSnapshot(SurfaceBase.sharedSnapshot);
    }

    /**
     * Receives each event in queue order from endDispatch.
     */
    protected abstract void handleEvent(final TouchEvent touchEvent);

    public void onStart() {
    }

    public void onDetach() {
    }

    public abstract void onDraw(final Graphics p0);

    public abstract boolean isEnabled();

    public abstract void onUpdate();

    public void onStop() {
    }

    /**
     * Marks every component unused, then re-marks the active ones and those still bound to active
     * or hover touches, together with their options, so addComponent cannot recycle anything still
     * referenced.
     */
    public void beginFrame(final Graphics graphics) {
        for (int i = 0; i < allComponents.size(); i++) {
            allComponents.get(i).inUse = false;
        }
        for (int i = 0; i < activeComponents.size(); i++) {
            final TouchComponent component = activeComponents.get(i);
            component.inUse = true;
            if (component.option != null) {
                component.option.inUse = true;
            }
        }
        for (int i = 0; i < activeTouches.size(); i++) {
            final TouchComponent component2 = activeTouches.get(i).component;
            if (component2 != null) {
                component2.inUse = true;
                if (component2.option != null) {
                    component2.option.inUse = true;
                }
            }
        }
        for (int i = 0; i < hoverTouches.size(); i++) {
            final TouchComponent component3 = hoverTouches.get(i).component;
            if (component3 != null) {
                component3.inUse = true;
                if (component3.option != null) {
                    component3.option.inUse = true;
                }
            }
        }
        // Opens the window in which addComponent accepts new components.
        dirty = true;
    }

    public final int getComponentCount() {
        return activeComponents.size();
    }

    /**
     * First active component of type 8 in the current list order, or null.
     */
    public final TouchComponent findFocusComponent() {
        for (int i = 0; i < activeComponents.size(); i++) {
            final TouchComponent component = activeComponents.get(i);
            if (component.type == 8) {
                return component;
            }
        }
        return null;
    }

    public final boolean hasPendingHover() {
        return hasPointer(hoverTouches, 17);
    }

    /**
     * The key is built with TouchComponent.makeKey and compared with each hover touch's id.
     */
    public final boolean hasHoverAt(final int gridX, final int gridY) {
        return containsTouch(hoverTouches, TouchComponent.makeKey(gridX, gridY));
    }

    public final boolean hasActiveTouch(final int pointerId) {
        return hasPointer(activeTouches, pointerId);
    }

    public final boolean hasActiveTouchAt(final int gridX, final int gridY) {
        return containsTouch(activeTouches, TouchComponent.makeKey(gridX, gridY));
    }

    /**
     * Appends events for one component based on the current snapshot and returns false when there
     * is no touch or the cursor is outside it; otherwise it returns whether flag 1 is clear.
     * Requires beginDispatch first.
     */
    protected final boolean handleComponent(final TouchComponent component) {
        boolean result;
        if (currentSnapshot.isReleased()) {
            result = false;
        } else {
            // Maps screen to component space as (position - offset) / scale. Example: scalePercent
            // 150, offsetX 30 and x 330 give (330 - 30) / 1.5 = 200.
            final double scale = scalePercent / 100.0f;
            final int cursor_x = (int)((currentSnapshot.x - offsetX) / scale);
            final int cursor_y = (int)((currentSnapshot.y - offsetY) / scale);
            final int start_x = (int)((startSnapshot.x - offsetX) / scale);
            final int start_y = (int)((startSnapshot.y - offsetY) / scale);
            final int action = currentSnapshot.action;
            final TouchOption option = component.option;
            if (!containsPoint(cursor_x, cursor_y, component.x, component.y, component.width, component.height)) {
                result = false;
            } else {
                // Whether the press began inside this component, and whether the component held in
                // the last dispatch or is actively tracked.
                final boolean containsPoint = containsPoint(start_x, start_y, component.x, component.y, component.width, component.height);
                final boolean containsTouch = containsTouch(hoverTouches, component.getKey());
                final int indexOfTouch = indexOfTouch(activeTouches, component.getKey());
                indexOfTouch(hoverTouches, component.getKey());
                // Marks where this call's events begin, so gesture events are placed after them.
                final int size = frameEvents.size();
                switch (action) {
                    // A press on a component not already held adds type 2, and types 0 plus a new
                    // tracked touch if it is not already tracked.
                    case MotionEvent.ACTION_DOWN: {
                        if (!containsTouch) {
                            frameEvents.append(this.obtainEvent(2, component));
                            if (indexOfTouch == -1) {
                                frameEvents.append(this.obtainEvent(0, component));
                                activeTouches.append(this.acquireTouch(component.getKey(), cursor_x, cursor_y, component));
                                activeTouches.size();
                            }
                        }
                        break;
                    }
                    // Release and cancel pick one of three sequences: held before, pressed and
                    // released inside without holding, or entered while already down.
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL: {
                        if (containsTouch) {
                            if (indexOfTouch != -1) {
                                frameEvents.append(this.obtainEvent(5, component));
                            }
                            frameEvents.append(this.obtainEvent(1, component));
                            break;
                        }
                        // A press that began inside and ends here in the same dispatch gets the
                        // full 0, 5, 1, 3, 6 sequence.
                        if (containsPoint && startSnapshot.action == MotionEvent.ACTION_DOWN) {
                            frameEvents.append(this.obtainEvent(0, component));
                            frameEvents.append(this.obtainEvent(5, component));
                            frameEvents.append(this.obtainEvent(1, component));
                            frameEvents.append(this.obtainEvent(3, component));
                            frameEvents.append(this.obtainEvent(6, component));
                            break;
                        }
                        frameEvents.append(this.obtainEvent(2, component));
                        frameEvents.append(this.obtainEvent(1, component));
                        frameEvents.append(this.obtainEvent(3, component));
                        break;
                    }
                    // Movement is either stepped dragging, cell selection, free dragging or, for a
                    // component not held before, an enter that may start a drag.
                    case MotionEvent.ACTION_MOVE: {
                        if (containsTouch) {
                            if (indexOfTouch != -1) {
                                final TrackedTouch trackedTouch = activeTouches.get(indexOfTouch);
                                int stepsX = 0;
                                int stepsY = 0;
                                // option.mode and option.index are the x and y step sizes; 0 or
                                // less disables stepping on that axis.
                                if (option != null && (option.mode > 0 || option.index > 0)) {
                                    final float diff_x = cursor_x - trackedTouch.lastX;
                                    final float diff_y = cursor_y - trackedTouch.lastY;
                                    if (option.mode > 0) {
                                        // Steps truncate toward zero. Example: a step of 20 and a 45
                                        // pixel move give 2 steps, and a move of -45 gives -2.
                                        stepsX = (int)(diff_x / option.mode);
                                    }
                                    if (option.index > 0) {
                                        stepsY = (int)(diff_y / option.index);
                                    }
                                }
                                // No whole step yet: params switch from free drag offsets to a
                                // cell index.
                                if (stepsX == 0 && stepsY == 0) {
                                    if (option != null && option.params != null) {
                                        final TouchEvent event = this.obtainEvent(9, component);
                                        if (option.params[4] > 1) {
                                            // Cell index from option.params, reading grid[0..1] as
                                            // origin, grid[2..3] as size and grid[4..5] as cell
                                            // counts, all in integer division. Example: origin 10,
                                            // width 200 and 4 columns give cells 50 wide, so
                                            // cursor_x 135 maps to (135 - 10) / 50 = 2.
                                            event.valueX = (cursor_x - option.params[0]) / (option.params[2] / option.params[4]);
                                        }
                                        if (option.params[5] > 1) {
                                            event.valueY = (cursor_y - option.params[1]) / (option.params[3] / option.params[5]);
                                        }
                                        // Collapses a skipped span. Example: skipStart 2 and
                                        // skipLength 3 map 3 and 4 to 2, and 5 to 3.
                                        if (7 < option.params.length) {
                                            final int skipStart = option.params[6];
                                            final int skipLength = option.params[7];
                                            if (skipStart < event.valueX && event.valueX < skipStart + skipLength) {
                                                event.valueX = skipStart;
                                            } else if (skipStart + skipLength <= event.valueX) {
                                                event.valueX -= skipLength - 1;
                                            }
                                            if (skipStart < event.valueY && event.valueY < skipStart + skipLength) {
                                                event.valueY = skipStart;
                                            } else if (skipStart + skipLength <= event.valueY) {
                                                event.valueY -= skipLength - 1;
                                            }
                                        }
                                        // Clamps the cell indices into 0 to count - 1.
                                        if (event.valueX >= option.params[4]) {
                                            event.valueX = option.params[4] - 1;
                                        }
                                        if (event.valueX < 0) {
                                            event.valueX = 0;
                                        }
                                        if (event.valueY >= option.params[5]) {
                                            event.valueY = option.params[5] - 1;
                                        }
                                        if (event.valueY < 0) {
                                            event.valueY = 0;
                                        }
                                        frameEvents.append(event);
                                    } else {
                                        final TouchEvent event = this.obtainEvent(7, component);
                                        // Offset from where tracking began, not from the last
                                        // event.
                                        event.valueX = (int)(cursor_x - trackedTouch.startX);
                                        event.valueY = (int)(cursor_y - trackedTouch.startY);
                                        frameEvents.append(event);
                                    }
                                } else {
                                    final TouchEvent event = this.obtainEvent(8, component);
                                    event.valueX = stepsX;
                                    event.valueY = stepsY;
                                    frameEvents.append(event);
                                    // Only whole steps are consumed, so the remainder carries
                                    // over. Example: step 20, lastX 100 and cursor 145 give 2
                                    // steps and lastX 140.
                                    trackedTouch.lastX += option.mode * stepsX;
                                    trackedTouch.lastY += option.index * stepsY;
                                }
                            } else {
                                // Held before but not tracked: type 4 only.
                                frameEvents.append(this.obtainEvent(4, component));
                            }
                        } else {
                            frameEvents.append(this.obtainEvent(2, component));
                            // A drag that started inside this component restarts tracking here,
                            // replacing any older entry for the same key.
                            if (containsPoint && startSnapshot.action == MotionEvent.ACTION_DOWN) {
                                frameEvents.append(this.obtainEvent(0, component));
                                final TouchEvent event = this.obtainEvent(7, component);
                                event.valueX = cursor_x - start_x;
                                event.valueY = cursor_y - start_y;
                                frameEvents.append(event);
                                if (indexOfTouch != -1) {
                                    activeTouches.removeAt(indexOfTouch);
                                }
                                activeTouches.append(this.acquireTouch(component.getKey(), cursor_x, cursor_y, component));
                                activeTouches.size();
                            }
                        }
                        break;
                    }
                    default: {
                        break;
                    }
                }
                // Gesture events go only to a component that contains both origin points;
                // pinchDelta is zeroed once they are built, so later components in the same
                // dispatch fail this check.
                if (multiTouchSupported && pinchDelta / scale != 0.0) {
                    if (containsPoint((int) ((gesturePoints[0][0] - offsetX) / scale), (int)((gesturePoints[0][1] - offsetY) / scale), component.x, component.y, component.width, component.height) && containsPoint((int) ((gesturePoints[1][0] - offsetX) / scale), (int)((gesturePoints[1][1] - offsetY) / scale), component.x, component.y, component.width, component.height)) {
                        // Skips past consecutive holding events from this call, so the gesture
                        // events land right after them.
                        int insertAt = size;
                        while (insertAt < frameEvents.size()) {
                            if (!frameEvents.get(insertAt).isHolding()) {
                                break;
                            }
                            ++insertAt;
                        }
                        // On the dispatch where two pointers first appeared, a type 11 event with
                        // distance 0 goes before the type 12 event.
                        if (gestureStarted) {
                            final TouchEvent event = this.obtainEvent(11, component);
                            event.distance = 0;
                            System.arraycopy(gesturePoints[0], 0, event.startPoints[0], 0, 2);
                            System.arraycopy(gesturePoints[1], 0, event.startPoints[1], 0, 2);
                            System.arraycopy(lastPoints[0], 0, event.endPoints[0], 0, 2);
                            System.arraycopy(lastPoints[1], 0, event.endPoints[1], 0, 2);
                            frameEvents.insert(event, insertAt);
                            ++insertAt;
                        }
                        final TouchEvent event = this.obtainEvent(12, component);
                        // The distance is scaled into component space, while the copied points
                        // stay in screen coordinates.
                        event.distance = (int)(pinchDelta / scale);
                        System.arraycopy(gesturePoints[0], 0, event.startPoints[0], 0, 2);
                        System.arraycopy(gesturePoints[1], 0, event.startPoints[1], 0, 2);
                        System.arraycopy(lastPoints[0], 0, event.endPoints[0], 0, 2);
                        System.arraycopy(lastPoints[1], 0, event.endPoints[1], 0, 2);
                        frameEvents.insert(event, insertAt);
                        pinchDelta = 0;
                    }
                }
                result = !component.hasFlag(1);
            }
        }
        return result;
    }

    /**
     * Starts a dispatch: buffers new input, recycles both event pools, drops touches whose
     * component is gone, sorts components and prepares frameEvents.
     */
    protected final void beginDispatch() {
        deferring = true;
        final double scale = scalePercent / 100.0f;
        queuedEvents.reset();
        // Resetting the counts lets obtainEvent hand out the earlier events again.
        for (int i = 0; i < eventCounts.length; i++) {
            eventCounts[i] = 0;
        }
        // Walks each list backward so removeAt does not skip entries; each touch without a
        // matching active component is removed and queued as type 10.
        for (int i = 0; i < 2; i++) {
            final FastVector<TrackedTouch> list = (i == 0) ? activeTouches : hoverTouches;
            int index = list.size() - 1;
            while (index >= 0) {
                int missing = 1;
                for (int j = 0; j < activeComponents.size(); j++) {
                    if (list.get(index).touchId == activeComponents.get(j).getKey()) {
                        missing = 0;
                        break;
                    }
                }
                if (missing != 0) {
                    queuedEvents.append(this.obtainEvent(10, list.get(index).component));
                    list.removeAt(index);
                }
                --index;
            }
        }
        // Bubble sort by ascending priority, swapping only strictly greater neighbours, so equal
        // priorities keep their order.
        for (int i = 0; i < activeComponents.size() - 1; i++) {
            for (int j = activeComponents.size() - 1; j > i; j--) {
                final TouchComponent component = activeComponents.get(j - 1);
                final TouchComponent component2 = activeComponents.get(j);
                if (component.getPriority() > component2.getPriority()) {
                    activeComponents.set(component, j);
                    activeComponents.set(component2, j - 1);
                }
            }
        }
        if (!currentSnapshot.isReleased()) {
            final int cursor_x = (int)((currentSnapshot.x - offsetX) / scale);
            final int cursor_y = (int)((currentSnapshot.y - offsetY) / scale);
            cursorX = cursor_x;
            cursorY = cursor_y;
        }
        // Created on first use; handleComponent depends on this.
        if (frameEvents == null) {
            frameEvents = new FastVector<TouchEvent>();
        }
        frameEvents.reset();
    }

    /**
     * Closes the addComponent window opened by beginFrame.
     */
    public void endFrame(final Graphics graphics) {
        dirty = false;
    }

    /**
     * Like findEventByTouch, but matches the component's type instead of its key; a type of -1
     * matches any event.
     */
    protected final TouchEvent findEventByType(final int focusIndex, final int type) {
        for (int size = queuedEvents.size(), i = 0; i < size; ++i) {
            final TouchEvent touchEvent = queuedEvents.get(i);
            if (touchEvent.component.type == focusIndex && (type == -1 || touchEvent.type == type)) {
                return touchEvent;
            }
        }
        return null;
    }

    /**
     * Finishes a dispatch: adds hover events, rebuilds the tracking lists, orders and stamps the
     * queue, delivers it, clears the snapshots and replays buffered input.
     */
    protected void endDispatch() {
        final double scale = scalePercent / 100.0f;
        // Events queued before this point are the type 10 removals from beginDispatch.
        final int size = queuedEvents.size();
        if (!currentSnapshot.isReleased()) {
            final int cursor_x = (int)((currentSnapshot.x - offsetX) / scale);
            final int cursor_y = (int)((currentSnapshot.y - offsetY) / scale);
            // For each previously held touch, the last frame event for its component decides
            // placement: a holding event suppresses insertion, any other event places it just
            // after, and no event places it at the end.
            for (int i = hoverTouches.size() - 1; i >= 0; --i) {
                final TrackedTouch trackedTouch = hoverTouches.get(i);
                int insertAt = frameEvents.size();
                for (int j = 0; j < frameEvents.size(); ++j) {
                    final TouchEvent touchEvent = frameEvents.get(j);
                    if (touchEvent.component.getKey() == trackedTouch.touchId) {
                        if (touchEvent.isHolding()) {
                            insertAt = -1;
                        } else {
                            insertAt = j + 1;
                        }
                    }
                }
                if (insertAt != -1) {
                    final int gridX = trackedTouch.gridX;
                    final int gridY = trackedTouch.gridY;
                    TouchComponent component = null;
                    int k = 0;
                    // The component is found by matching type to gridX and id to gridY.
                    while (k < activeComponents.size()) {
                        final TouchComponent component2 = activeComponents.get(k);
                        if (component2.type == gridX && component2.id == gridY) {
                            component = component2;
                            break;
                        }
                        ++k;
                    }
                    if (component != null) {
                        frameEvents.insert(this.obtainEvent(3, component), insertAt);
                        // An actively tracked component also gets type 6 right after its type 3.
                        if (containsTouch(activeTouches, component.getKey())) {
                            frameEvents.insert(this.obtainEvent(6, component), insertAt + 1);
                        }
                    }
                }
            }
            // Hover is rebuilt from scratch: only components with a holding event in this frame
            // stay.
            hoverTouches.reset();
            for (int i = 0; i < activeComponents.size(); ++i) {
                final TouchComponent component3 = activeComponents.get(i);
                int found = 0;
                for (int j = frameEvents.size() - 1; j >= 0; --j) {
                    final TouchEvent touchEvent2 = frameEvents.get(j);
                    if (touchEvent2.component == component3 && touchEvent2.isHolding()) {
                        found = 1;
                        break;
                    }
                }
                if (found != 0) {
                    hoverTouches.append(this.acquireTouch(component3.getKey(), cursor_x, cursor_y, component3));
                }
            }
            // Active touches survive only if their component is still held.
            for (int i = activeTouches.size() - 1; i >= 0; --i) {
                final TrackedTouch trackedTouch2 = activeTouches.get(i);
                int missing = 1;
                for (int j = 0; j < hoverTouches.size(); ++j) {
                    if (trackedTouch2.touchId == hoverTouches.get(j).touchId) {
                        missing = 0;
                        break;
                    }
                }
                if (missing != 0) {
                    activeTouches.removeAt(i);
                }
            }
            gestureStarted = false;
            for (int i = 0; i < frameEvents.size(); ++i) {
                queuedEvents.append(frameEvents.get(i));
            }
            // Only down and move keep the lists; any other action ends tracking.
            touchActive = (currentSnapshot.action == MotionEvent.ACTION_DOWN || currentSnapshot.action == MotionEvent.ACTION_MOVE);
            if (!touchActive) {
                hoverTouches.reset();
                activeTouches.reset();
            }
        }
        // For each held touch, type 13 is inserted after the first holding event added in this
        // dispatch, or at the end when there is none.
        for (int i = 0; i < hoverTouches.size(); ++i) {
            final TrackedTouch trackedTouch3 = hoverTouches.get(i);
            int insertAt = -1;
            for (int j = size; j < queuedEvents.size(); ++j) {
                if (queuedEvents.get(j).isHolding()) {
                    insertAt = j + 1;
                    break;
                }
            }
            if (insertAt == -1) {
                insertAt = queuedEvents.size();
            }
            queuedEvents.insert(this.obtainEvent(13, trackedTouch3.component), insertAt);
        }
        // Every event except type 10 gets the current cursor in component space.
        if (!currentSnapshot.isReleased()) {
            final int cursor_x = (int)((currentSnapshot.x - offsetX) / scale);
            final int cursor_y = (int)((currentSnapshot.y - offsetY) / scale);
            for (int i = 0; i < queuedEvents.size(); ++i) {
                final TouchEvent touchEvent3 = queuedEvents.get(i);
                if (touchEvent3.type != 10) {
                    touchEvent3.x = cursor_x;
                    touchEvent3.y = cursor_y;
                }
            }
        }
        // Each event is removed before handleEvent sees it, so the find methods only see later
        // events.
        while (queuedEvents.size() > 0) {
            final TouchEvent first = queuedEvents.first();
            queuedEvents.removeAt(0);
            this.handleEvent(first);
        }
        // Clearing both actions makes the next snapshot become the new start.
        startSnapshot.action = -1;
        currentSnapshot.action = -1;
        // Replay happens under the lock with deferring off, so each buffered snapshot updates live
        // state in order and the first becomes the start.
        synchronized (this) {
            deferring = false;
            for (int i = 0; i < pendingCount; ++i) {
                this.processSnapshot(pendingSnapshots[i]);
            }
            pendingCount = 0;
        }
    }

    public final int getScalePercent() {
        return scalePercent;
    }

    public final int getOffsetX() {
        return offsetX;
    }

    public final int getOffsetY() {
        return offsetY;
    }

    public final void setViewSize(final int viewWidth, final int viewHeight) {
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
    }

    /**
     * A percentage: 100 maps screen pixels one to one, and 200 halves coordinates.
     */
    public final void setScalePercent(final int scalePercent) {
        this.scalePercent = scalePercent;
    }

    public final void setOffset(final int offsetX, final int offsetY) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    public final int getViewWidth() {
        return viewWidth;
    }

    public final void setViewHeight(final int viewHeight) {
        this.viewHeight = viewHeight;
    }

    public final int getViewHeight() {
        return viewHeight;
    }

    public final boolean getTouchActive() {
        return touchActive;
    }
}
