/*
 * Queues posted TSEvents and delivers them one at a time to the observers registered for each
 * event's type. post appends the event to a concurrent queue and, if the processing flag is clear,
 * schedules the shared task. The mode of the event at the head of the queue picks where it runs:
 * the main looper, the current-thread handler's looper, or a thread pool. The task polls one
 * event, calls its observers, clears the flag and schedules again while events remain.
 * Registration methods synchronize on the bus itself, and the flag is read and written under lock.
 */
package com.bridedex.core.event

import android.os.Handler
import android.os.Looper
import android.os.Process
import java.util.LinkedHashMap
import java.util.Queue
import java.util.concurrent.BlockingQueue
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.ExecutorService
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadFactory
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

class TSEventBus : ITSEventBus {

    private val mExecutorService: ExecutorService by lazy {
        ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, KEEP_ALIVE, TimeUnit.SECONDS,
            POOL_WORK_QUEUE, THREAD_FACTORY)
    }

    /**
     * Built on first use from the calling thread's looper and throws if that thread has none.
     * After that, every Default-mode event runs on that one looper.
     */
    private val mCurrentThreadHandler: Handler by lazy {
        val looper = Looper.myLooper()
            ?: throw IllegalArgumentException("TSEventBus initialization failed.")
        Handler(looper)
    }
    private val mMainThreadHandler: Handler by lazy {
        Handler(Looper.getMainLooper())
    }

    // key: eventType
    // value: Observers
    private val tsEventObserver: MutableMap<String, MutableList<TSEventObserver>> = LinkedHashMap()
    private val tsEventQueue: Queue<TSEvent> = ConcurrentLinkedQueue()
    private val lock = Any()
    /**
     * Set only when a polled event has observers, and cleared in nextProcessEvent before the next
     * task is scheduled.
     */
    private var processing = false
    /**
     * One Runnable is reused for every scheduling, so removeCallbacksAndMessages(null) in release
     * removes every pending copy.
     */
    private val task = Runnable { processEvent() }

    companion object {
        private const val KEEP_ALIVE = 1L

        private val CPU_COUNT = Runtime.getRuntime().availableProcessors()
        /**
         * On a 4-core device this gives 5 core threads and at most 9 threads.
         */
        internal val CORE_POOL_SIZE = CPU_COUNT + 1
        internal val MAXIMUM_POOL_SIZE = CPU_COUNT * 2 + 1

        /**
         * Pool threads beyond the core count start only once this queue holds 128 tasks. The queue
         * lives in the companion, so every instance's pool uses the same one.
         */
        internal val POOL_WORK_QUEUE: BlockingQueue<Runnable> = LinkedBlockingQueue(128)

        internal val THREAD_FACTORY: ThreadFactory = DefaultThreadFactory()

        val default: TSEventBus by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            TSEventBus()
        }
    }

    override fun init() {
    }

    /**
     * Touching the lazy executor and handlers creates them if they are unused. Calling release
     * from a thread with no looper, before any Default event was handled, therefore throws.
     */
    override fun release() {
        processing = false

        mExecutorService.shutdownNow()
        mCurrentThreadHandler.removeCallbacksAndMessages(null)
        mMainThreadHandler.removeCallbacksAndMessages(null)


        synchronized(tsEventObserver) {
            tsEventObserver.clear()
        }
        synchronized(tsEventQueue) {
            tsEventQueue.clear()
        }
    }

    @Synchronized
    override fun register(eventType: String, observer: TSEventObserver) {
        // Creates the list on the first registration for a type. An observer registered twice is
        // called twice for each event.
        tsEventObserver[eventType] = (tsEventObserver[eventType] ?: ArrayList())
        tsEventObserver[eventType]?.add(observer)
    }

    @Synchronized
    override fun unregister(observer: TSEventObserver) {
        // The overload only removes entries from lists, so the key set does not change while it is
        // iterated.
        tsEventObserver.keys.forEach { observerType ->
            unregister(observerType, observer)
        }
    }

    @Synchronized
    override fun unregister(eventType: String, observer: TSEventObserver) {
        if (tsEventObserver.containsKey(eventType)) {
            tsEventObserver[eventType]?.remove(observer)
        }
    }

    @Synchronized
    override fun unregisterAll() {
        // Copies the keys first because entries are removed inside the loop.
        tsEventObserver.keys.toList().forEach { eventType ->
            tsEventObserver[eventType]?.clear()
            tsEventObserver.remove(eventType)
        }
    }

    override fun post(event: TSEvent) {
        // The event is queued before the flag is checked, so an event posted while another runs is
        // picked up by nextProcessEvent.
        tsEventQueue.add(event)

        synchronized(lock) {
            if (!processing) {
                processOnThread()
            }
        }
    }

    private fun processOnThread() {
        synchronized(tsEventQueue) {
            // Only peeks, so the head stays queued and its mode picks the thread on which the task
            // will poll it.
            tsEventQueue.peek()
        }?.let { event ->
            when (event.threadMode) {
                TSEvent.ThreadMode.Main -> {
                    mMainThreadHandler.post(task)
                }
                TSEvent.ThreadMode.Default -> {
                    mCurrentThreadHandler.post(task)
                }
                TSEvent.ThreadMode.Background -> {
                    mExecutorService.execute(task)
                }
            }
        }
    }

    private fun processEvent() {
        synchronized(tsEventQueue) {
            // Removes the head. An event with no observers for its type is dropped, but
            // nextProcessEvent still runs.
            tsEventQueue.poll()
        }?.let { event ->
            synchronized(tsEventObserver) {
                tsEventObserver[event.eventType]
            }?.let { observers ->
                synchronized(lock) {
                    processing = true
                }
                // Observers run on the task's thread in registration order, with no lock held.
                observers.forEach {
                    it.onEvent(event)
                }
            }

            nextProcessEvent()
        }
    }

    private fun nextProcessEvent() {
        synchronized(lock) {
            processing = false
        }
        // Schedules again for the new head, whose own mode picks the thread. An empty queue ends
        // the chain until the next post.
        if (!tsEventQueue.isEmpty()) {
            processOnThread()
        }
    }

    class DefaultThreadFactory : ThreadFactory {
        companion object {
            private val POOL_NUMBER = AtomicInteger(1)
            private val THREAD_NUMBER = AtomicInteger(1)
        }

        private val group: ThreadGroup
        private val namePrefix: String

        init {
            val s = System.getSecurityManager()
            // Uses the security manager's thread group if one is installed, otherwise the group of
            // the thread creating the factory.
            group = s?.threadGroup ?: Thread.currentThread().threadGroup as ThreadGroup
            // The first factory created names its threads pool-1-thread-1, pool-1-thread-2 and so
            // on.
            namePrefix = "pool-" + POOL_NUMBER.getAndIncrement().toString() + "-thread-"
        }

        override fun newThread(runnable: Runnable): Thread {
            // The background priority is applied when the thread starts running, after the Java
            // priority set below.
            val r = Runnable {
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND)
                runnable.run()
            }
            val t = Thread(
                group,
                r,
                namePrefix + THREAD_NUMBER.getAndIncrement(),
                0)
            t.isDaemon = false
            t.priority = Thread.NORM_PRIORITY
            return t
        }
    }

}
