/*
 * Schedules heartbeat rounds on the main looper and runs each round on the shared thread pool.
 * When RunnableHeartbeat finishes a round, its notification reposts the next one, so rounds never
 * overlap. Failure counts are kept per ip_port key in a concurrent map.
 */
package com.bridedex.tcp.tcp.hearter;

import android.os.Handler;
import android.os.Looper;

import com.bridedex.core.constant.TSErrorCode;
import com.bridedex.tcp.utils.TbThreadPool;

import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Once started, sends a heartbeat (cmd 3) to every connected device 15 s after the last round.
 * Three failed heartbeats in a row to one ip and port make updateCount return false.
 */
public class HeartbeatManager implements IHeartbeatManager, Observer {

    private static final long PERIOD = 15000;

    private final RunnableHeartbeat heartbeat = new RunnableHeartbeat();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, Integer> failures = new ConcurrentHashMap<>();
    /**
     * Runs on the main thread but only hands the round to the pool, so the network work stays off
     * that thread.
     */
    private final Runnable beat = () -> TbThreadPool.getInstance().submitTask(heartbeat);
    private volatile boolean started;

    public HeartbeatManager() {
        heartbeat.addObserver(this);
    }

    @Override
    public void start(String uid) {
        heartbeat.setUid(uid);
        // A later call only replaces the uid. The flag stops a second chain of posts from
        // starting.
        if (!started) {
            started = true;
            handler.postDelayed(beat, PERIOD);
        }
    }

    @Override
    public void stop() {
        started = false;
        // Only cancels a pending post. A round that is already running still notifies, but update
        // sees started is false and does not repost.
        handler.removeCallbacks(beat);
    }

    @Override
    public boolean updateCount(String ip, int port, int type) {
        String key = ip + "_" + port;
        if (type == TSErrorCode.SUCCESS.getCode()) {
            failures.remove(key);
            return true;
        }
        Integer count = failures.get(key);
        // Failures count 1, then 2, and both are stored; the third returns false and clears the
        // key, so counting starts again from 1. Any success clears the key at once.
        count = count == null ? 1 : count + 1;
        if (count >= 3) {
            failures.remove(key);
            return false;
        }
        failures.put(key, count);
        return true;
    }

    /**
     * RunnableHeartbeat has finished a round.
     */
    @Override
    public void update(Observable o, Object arg) {
        // Rescheduling here rather than at a fixed rate keeps 15 s between the end of one round
        // and the start of the next.
        if (started) {
            handler.postDelayed(beat, PERIOD);
        }
    }
}
