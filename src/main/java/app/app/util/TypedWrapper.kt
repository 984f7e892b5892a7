/*
 * Wraps one untyped target object and picks behaviour by an integer kind, so one class can serve
 * as content-info builder, stream reader and writer, task listener, scroll helper, barcode writer,
 * state store and session tracker. Each constructor sets kind and target together; the kind-only
 * constructor also builds a default target for the listed kinds. Every interface method casts
 * target to the one type it needs, so a method only works on an instance whose target matches, and
 * any other call fails with a ClassCastException. Task callbacks either release a CountDownLatch
 * target or resume a continuation.
 */
package app.util

import accessibility.NodeInfo
import accessibility.NodeProviderApi19
import accessibility.NodeProviderApi26
import accessibility.ViewCommand
import android.app.ActivityManager
import android.content.ClipData
import android.content.Context
import android.content.res.Resources
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.SystemClock
import android.text.TextUtils
import android.util.Log
import android.view.ContentInfo
import android.view.View
import androidx.core.widget.NestedScrollView
import androidx.profileinstaller.ProfileInstallReceiver
import awaiting.PendingContinuation
import barcode.CodeWriter
import cache.SizedCache
import checks.Failures
import com.google.android.gms.measurement.internal.zzgu
import com.google.android.gms.measurement.internal.zzic
import com.google.android.gms.measurement.internal.zzlj
import com.google.android.gms.measurement.internal.zzoc
import com.google.android.gms.tasks.OnCanceledListener
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.OnTokenCanceledListener
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.android.material.behavior.SwipeDismissBehavior
import config.ContextHolder
import connection.PooledConnections
import contentinfo.BuilderHelper
import continuations.ResumeTarget
import encoding.DataEncoder
import encoding.EncodeOptions
import engine.ResourceHolder
import flows.StateHolder
import flows.ValueCollector
import flows.ValueFlow
import imaging.EndOfStreamException
import imaging.HeaderReader
import imaging.LazyDrawableResource
import intrinsics.SuspendMarker
import linear.ProductCodeWriter
import matrix.BitGrid
import owners.TaskOwner
import profiling.ResultCallback
import providers.ObjectProvider
import recycle.BufferPool
import registry.IndexedEntry
import results.FailureBox
import scheduling.TaskScheduler
import signals.CompletionSignal
import source.DataFlow
import store.DataState
import store.FinalState
import store.MappingCollector
import store.ReadFailedState
import store.StoreState
import store.UninitializedState
import symbols.NullMarker
import transcoding.Transcoder
import viewcompat.ContentInfoBuilder
import viewcompat.ContentInfoDelegate
import viewcompat.ContentInfoHolder
import viewcompat.FlingTarget
import viewcompat.ViewRegistry
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.util.EnumMap
import java.util.HashMap
import java.util.LinkedHashMap
import java.util.Objects
import java.util.WeakHashMap
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CountDownLatch
import java.util.concurrent.atomic.AtomicInteger

/**
 * Most methods ignore kind and depend only on the runtime type of target; kind matters only for
 * construction, toString and onSuccess.
 */
class TypedWrapper : EventSink,ContentInfoBuilder,ContentInfoDelegate,DataEncoder,OnCompleteListener<Any?>,OnSuccessListener<Any?>,OnFailureListener,OnCanceledListener,OnTokenCanceledListener,FlingTarget,HeaderReader,CodeWriter,ResultCallback,ObjectProvider,ViewCommand,ValueFlow,Transcoder,CompletionSignal {
    /**
     * Mutable and untyped; the kind-only constructor leaves it null for kind 7, and every method
     * that casts it would then fail.
     */
    var target: Any? = null
    /**
     * Fixed at construction; onSuccess uses 12 and toString uses 3 to pick a branch.
     */
    val kind: Int

    /**
     * Builds a default target per kind; any kind not listed, for example 1, gets a
     * SizedCache(500L).
     */
    constructor(kind: Int) {
        this.kind = kind
        when(kind){
            5->{
                target = HashMap<Any, Any>()
            }
            7-> {}
            8-> {
                // Devices at API 26 or higher get NodeProviderApi26; older ones get
                // NodeProviderApi19, and this instance is passed to either one.
                target = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    NodeProviderApi26(this)
                } else {
                    NodeProviderApi19(this)
                }
            }
            13->{
                // Count of one, so the first countDown from onCanceled, onFailure or onSuccess
                // releases every waiter, and later calls change nothing.
                target = CountDownLatch(1)
            }
            17->{
                target = ProductCodeWriter(0)
            }
            18->{
                // Access-ordered map (third argument true), so each get moves an entry to the end
                // of the iteration order.
                target = LinkedHashMap<Any, Any>(0, 0.75f, true)
            }
            22-> {
                target = AtomicInteger(0)
            }
            24->{
                target = StateHolder(UninitializedState.instance)
            }
            26->{
                target = ConcurrentHashMap<Any, Any>(16)
            }
            29->{
                target = PooledConnections(TaskScheduler.shared)
            }
            else->{
                target = SizedCache(500L)
            }
        }
    }

    /**
     * Kind 2 holds a ContentInfo.Builder; setLinkUri, setExtras, setFlags and build all cast
     * target to it.
     */
    constructor(data: ClipData?, source: Int) {
        kind = 2
        val builder: ContentInfo.Builder = BuilderHelper.create(data, source)
        target = builder
    }

    /**
     * Kind 3 holds a built ContentInfo, read by getClip, getFlags, getSource and getWrapped, and
     * printed by toString.
     */
    constructor(info: ContentInfo) {
        kind = 3
        target = info
    }

    /**
     * Stores both values as given; nothing checks that target suits the kind.
     */
    constructor(target: Any?, kind: Int) {
        this.kind = kind
        this.target = target
    }

    /**
     * Kind 12 keeps the delegate wrapper as target; owner is only checked for null and is not
     * stored.
     */
    constructor(owner: TaskOwner, delegate: TypedWrapper) {
        kind = 12
        target = delegate
        Objects.requireNonNull(owner)
    }

    constructor(
        first: kotlin.collections.c0_2,
        second: kotlin.collections.c0_2,
        third: kotlin.collections.c0_2,
        fourth: kotlin.collections.c0_2,
        fifth: kotlin.collections.c0_2
    ) {
        // Only the first argument is kept as target.
        kind = 27
        target = first
    }


    override fun getClip(): ClipData? {
        val contentInfo: ContentInfo = (target as ContentInfo);
        return contentInfo.clip
    }

    /**
     * Returns false when the behaviour refuses to dismiss the view; otherwise it moves the view
     * off screen by its own width and makes it fully transparent.
     */
    override fun perform(view: View): Boolean {
        val swipeDismissBehavior = target as SwipeDismissBehavior<*>
        if (!swipeDismissBehavior.canSwipeDismissView(view)) {
            return false
        }
        val isRtl: Boolean = view.layoutDirection == View.LAYOUT_DIRECTION_RTL
        val direction = swipeDismissBehavior.swipeDirection
        // Moves left for direction 0 in right-to-left layouts or direction 1 in left-to-right
        // layouts, and right in every other case; a 300-pixel view with direction 0 in a
        // left-to-right layout moves +300.
        val offset = if (direction == 0 && isRtl || direction == 1 && !isRtl) -view.width else view.width
        val viewMap: WeakHashMap<*, *> = ViewRegistry.viewMap
        view.offsetLeftAndRight(offset)
        val f: Float = 0.0f
        view.alpha = f
        return true
    }

    /**
     * Wraps the built ContentInfo in a new kind-3 TypedWrapper, so the returned holder's getters
     * read from that ContentInfo.
     */
    override fun build(): ContentInfoHolder {
        val builder = target as ContentInfo.Builder
        val contentInfo = builder.build()
        val f = ContentInfoHolder(TypedWrapper(contentInfo))
        return f
    }

    /**
     * For codes 6, 7 and 8, o must be a Throwable or null, or the cast throws before the result
     * code is set; every other code goes straight to setResultCode.
     */
    override fun onResultReceived(i: Int, o: Any?) {
        if (i == 6 || i == 7 || i == 8) {
            val th: Throwable? = o as Throwable?
        }
        (target as ProfileInstallReceiver).setResultCode(i)
    }


    @Suppress("UNCHECKED_CAST")
    override fun collect(flowCollector: ValueCollector<Any?>, continuation: ResumeTarget<Any>): Any? {
        val dataFlow: DataFlow<Any> = (target as DataFlow<Any>)
        val result: Any? = dataFlow.collect(MappingCollector(flowCollector, 0), continuation)
        if (result === SuspendMarker.COROUTINE_SUSPENDED) {
            return result
        }
        return Unit
    }

    override fun setLinkUri(uri: Uri?) {
        BuilderHelper.setLinkUri(target as ContentInfo.Builder, uri)
    }

    /**
     * Copies the whole input stream into the file using one 65536-byte buffer borrowed from the
     * pool; it returns true only when every read, write and the close succeed, and it leaves the
     * input stream open.
     */
    override fun encode(data: Any, file: File, options: EncodeOptions): Boolean {
        val stream:InputStream = data as InputStream
        val pool: BufferPool = target as BufferPool
        val bytes = pool.get(ByteArray::class.java, 65536) as ByteArray
        var success = false
        var os: OutputStream? = null

        try {
            os = FileOutputStream(file)

            var count: Int = stream.read(bytes);
            while (count != -1){
                os.write(bytes, 0, count)
                count = stream.read(bytes);
            }
            os.close()
            success = true
        } catch (ignored:IOException) {
            Log.isLoggable("StreamEncoder", Log.DEBUG)
        } finally {
            try {
                // Runs again after a successful close; closing a FileOutputStream that is already
                // closed has no effect.
                os?.close()
            } catch (ignored: IOException) {
                // Do nothing.
            }

            // Returns the borrowed buffer to the pool on both success and failure.
            pool.put(bytes)
        }
        return success
    }

    // Big-endian unsigned 16-bit value from two consecutive bytes.
    @Throws(EndOfStreamException::class)
    override fun readUInt16(): Int {
        // Bytes 0x12 then 0x34 give 0x1234, which is 4660; either read throws at end of stream.
        return readByte().toInt() shl 8 or readByte().toInt()
    }

    @Throws(EndOfStreamException::class)
    override fun readByte(): Short {
        val si: Short
        while (true) {
            val read: Int = (target as InputStream).read()
            if (read != -1) {
                si = read.toShort()
                break
            }
            throw EndOfStreamException()
        }
        return si
    }

    override fun get(): Any? {
        // Takes the Context from a ContextHolder target and passes it with 26 and two IndexedEntry
        // values, 7 and 6, as they stand.
        val context = (target as ContextHolder).context as Context
        val first = IndexedEntry(7)
        val second = IndexedEntry(6)
        return androidx.emoji2.text.t_2(context, 26, first, second)
    }

    override fun getFlags(): Int {
        return (target as ContentInfo).flags
    }

    override fun getSource(): Int {
        return (target as ContentInfo).source
    }

    override fun transcode(resource: ResourceHolder?, options: EncodeOptions): ResourceHolder? {
        val resources: Resources = target as Resources
        // A null resource gives null; otherwise the resource is wrapped together with the
        // Resources target.
        return if (resource != null) {
            LazyDrawableResource(resources, resource)
        } else {
            null
        }
    }
    override fun onCanceled() {
        (target as CountDownLatch).countDown()
    }

    /**
     * A zero velocity does nothing and returns false; otherwise the running scroll animation is
     * stopped first, then a fling starts with the velocity truncated, so 1234.9 becomes 1234.
     */
    override fun startFling(velocity: Float): Boolean {
        if (velocity == 0.0f) return false
        stopScroll()
        (target as NestedScrollView).fling(velocity.toInt())
        return true
    }

    @Throws(EndOfStreamException::class)
    override fun readFully(i: Int, buffer: ByteArray): Int {
        var count = 0;
        var offset = 0
        while (offset < i) {
            count = (target as InputStream).read(buffer, offset, i - offset)
            if (count == -1) break
            offset += count
        }
        // Throws only when the stream ended before any byte was read; i = 0 skips the loop and
        // returns 0 without reading.
        if (offset != 0 || count != -1) {
            return offset
        } else {
            throw EndOfStreamException()
        }
    }

    override fun getWrapped(): ContentInfo? {
        val contentInfo = target as ContentInfo
        return contentInfo
    }

    override fun getScaledScrollFactor(): Float {
        val nestedScrollView = target as NestedScrollView
        // Returns the negated vertical scroll factor of the NestedScrollView target.
        return -nestedScrollView.getVerticalScrollFactorCompat()
    }

    /**
     * Forwards a Task result to a PendingContinuation target: an exception resumes with a
     * FailureBox, a cancelled task with no exception cancels the continuation, and any other task
     * resumes with its result.
     */
    override fun onComplete(task: Task<Any?>) {
        val continuation: PendingContinuation = target as PendingContinuation
        val exception: Exception? = task.exception
        if (exception == null) {
            if (task.isCanceled) {
                continuation.cancel(null)
            } else {
                val result: Any? = task.result
                continuation.resumeWith(result)
            }
        } else {
            continuation.resumeWith(FailureBox(exception))
        }
    }

    override fun onFailure(e: Exception) {
        (target as CountDownLatch).countDown()
    }

    /**
     * Kind 12 reaches the TaskCompletionSource through the delegate wrapper's target; every other
     * kind expects a CountDownLatch target.
     */
    override fun onSuccess(result: Any?) {
        when (kind) {
            12 -> {
                val source = (target as TypedWrapper).target as TaskCompletionSource<*>
                source.a.p()
            }
            else -> {
                (target as CountDownLatch).countDown()
            }
        }
    }



    override fun encode(contents: String?, format: Int, hints: EnumMap<*, *>?): BitGrid? {
        // Accepts only format 15; the contents get a leading "0" and go to the ProductCodeWriter
        // as format 8, so "12345678901" becomes "012345678901".
        if (format == 15) {
            return (target as ProductCodeWriter).encode("0"+contents, 8, hints)
        }
        Failures.illegalArgument("Can only encode UPC-A, but got "+com.google.android.gms.internal.measurement.i1_2.y(format))
        // Reached only if Failures.illegalArgument returns normally.
        return null
    }

    /**
     * Aborts the scroller's animation; startFling calls this before starting a new fling.
     */
    override fun stopScroll() {
        val nestedScrollView = target as NestedScrollView
        val scroller = nestedScrollView.mScroller
        scroller.abortAnimation()
    }

    fun getTabAt(i:Int): NodeInfo? {
        return null
    }

    fun getTabAtOrNull(i:Int):NodeInfo?{
        return null
    }

   override  fun setExtras(bundle: Bundle?) {
        BuilderHelper.setExtras(target as ContentInfo.Builder, bundle)
    }

    override fun setFlags(i: Int) {
        BuilderHelper.setFlags(target as ContentInfo.Builder, i)
    }

    /**
     * Returns how many bytes were actually skipped, and 0 for a negative total.
     */
    override fun skip(total: Long): Long {
        val stream: InputStream = target as InputStream
        if (total < 0) {
            return 0
        }
        var remaining = total
        while (remaining > 0) {
            val skipped: Long = stream.skip(remaining)
            if (skipped > 0) {
                remaining -= skipped
            } else if (stream.read() == -1) break else remaining--
        }
        return total - remaining
    }


    fun getValue(): StoreState? {
        val holder = target as StateHolder
        // Reads the raw slot through the holder's updater; a stored NullMarker means no state and
        // comes back as null.
        val state: Any? = StateHolder.stateUpdater.get(holder)
        return (if (state === NullMarker.instance) null else state) as StoreState?
    }

    override fun toString(): String {
        return when (kind) {
            3 -> "ContentInfoCompat" + "{" + target + "}"
            else -> {
                super.toString()
            }
        }
    }


    fun performAction(i: Int, i2: Int, bundle: Bundle?): Boolean {
        return false
    }

    // Only a newer data version replaces cached data; a final state is kept as it is.
    fun updateValue(newState: StoreState) {
        val holder = target as StateHolder
        // Compare-and-swap loop; it rereads and recomputes whenever another thread changed the
        // holder between the read and the swap.
        while (true) {
            var current: Any? = StateHolder.stateUpdater.get(holder)
            var update: Any? = NullMarker.instance
            if (current === update) {
                current = null
            }
            // A ReadFailedState or the uninitialized state is always replaced; a DataState at
            // version 3 is replaced by version 5 but written back unchanged for version 3 or
            // lower.
            var state: StoreState? = current as StoreState?
            if (state !is ReadFailedState && state != UninitializedState.instance) {
                if (state !is DataState) {
                    if (state !is FinalState) {
                        // Any other state type reports through Failures.unexpected and returns
                        // without writing.
                        Failures.unexpected()
                        return
                    }
                } else if (newState.version > state.version) {
                    state = newState
                }
            } else {
                state = newState
            }
            // Null goes back to the marker so the swap compares against the object actually
            // stored.
            if (current == null) {
                current = update
            }
            if (state != null) {
                update = state
            }
            if (holder.compareAndSwap(current, update)) {
                return
            }
        }
    }

    fun checkForeground() {
        // When the session has timed out at the current wall-clock time it is marked pending, but
        // it only starts here if the process is in the foreground; otherwise the flag stays set
        // for onSessionCheck.
        val service = target as zzoc
        service.h()
        val scion = service.a as zzic
        val prefs: MeasurementPrefs = scion.e
        zzic.j(prefs)
        if (prefs.isSessionTimedOut(System.currentTimeMillis())) {
            val currentPrefs: MeasurementPrefs = scion.e
            zzic.j(currentPrefs)
            currentPrefs.sessionPending.set(true)
            val runningAppProcessInfo = ActivityManager.RunningAppProcessInfo()
            ActivityManager.getMyMemoryState(runningAppProcessInfo)
            if (runningAppProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                val logger: zzgu = scion.f
                zzic.l(logger)
                logger.n.a("Detected application was in foreground")
                startSession(
                    System.currentTimeMillis()
                )
            }
        }
    }

    /**
     * The session-timeout check runs before lastActiveTime is overwritten with l; a pending
     * session, whether set here or earlier, then starts at l.
     */
    fun onSessionCheck(l: Long) {

        val service = target as zzoc
        service.h()
        service.m()
        val scion = service.a as zzic
        val prefs: MeasurementPrefs = scion.e
        zzic.j(prefs)
        if (prefs.isSessionTimedOut(l)) {
            zzic.j(prefs)
            prefs.sessionPending.set(true)
            scion.q().o()
        }
        zzic.j(prefs)
        prefs.lastActiveTime.set(l)
        if (prefs.sessionPending.get()) {
            startSession(l)
        }
    }

    /**
     * Does nothing unless scion.f() returns true; the session id is l divided by 1000, so l = 5250
     * gives id 5.
     */
    fun startSession(l: Long) {
        val service = target as zzoc
        service.h()
        val scion = service.a as zzic
        if (scion.f()) {
            val prefs: MeasurementPrefs = scion.e
            zzic.j(prefs)
            prefs.lastActiveTime.set(l)
            val elapsedRealtime = SystemClock.elapsedRealtime()
            val logger: zzgu = scion.f
            zzic.l(logger)
            logger.n.b(elapsedRealtime, "Session started, time")
            val seconds = l / 1_000
            val sessionId: Long = seconds
            val events: zzlj = scion.m
            zzic.k(events)
            events.u(l, sessionId, "auto", "_sid")
            zzic.j(prefs)
            prefs.sessionId.set(seconds)
            // Clears the pending flag so onSessionCheck does not start the same session again.
            prefs.sessionPending.set(false)
            val bundle = Bundle()
            bundle.putLong("_sid", seconds)
            zzic.k(events)
            events.r("auto", "_s", bundle, l)
            val s: String? = prefs.sessionSource.get()
            // TextUtils.isEmpty treats null as empty, so a missing source skips the extra event.
            if (!TextUtils.isEmpty(s)) {
                val bundle2 = Bundle()
                bundle2.putString("_ffr", s)
                zzic.k(events)
                events.r("auto", "_ssr", bundle2, l)
            }
        }
    }

    override fun logEvent(origin: String?, name: String?, bundle: Bundle?) {
        // Only a null or empty origin logs an event, with origin "auto" and name "_err"; the name
        // argument is never used, and any other origin goes to a_2.v with the message.
        val empty = TextUtils.isEmpty(origin)
        val events = target as zzlj
        if (empty) {
            events.o("auto", "_err", bundle, true, true, System.currentTimeMillis())
            return
        }
        com.google.firebase.crashlytics.buildtools.reloc.org.apache.commons.io.a_2.v(
            "Unexpected call on client side"
        )
    }

}
