/*
 * Consumer loop that drains a shared queue of game-state JSON strings and forwards each one to the
 * receiver through OnGameState. It sleeps on the shared lock object while the queue is empty, so a
 * producer must add to the queue and then notify on that same object. An interrupt during the wait
 * ends the thread.
 */
package com.landaRen.GameStateService;

import java.util.concurrent.ConcurrentLinkedQueue;

// Helper worker
public class GssThreadWorker implements Runnable
{
    private final ConcurrentLinkedQueue<String> _dataQueue;
    private final SynchronizedReceiver _receiver;
    private final Object _locker;

    public GssThreadWorker(ConcurrentLinkedQueue<String> dataQueue, SynchronizedReceiver receiver, Object locker)
    {
        _dataQueue = dataQueue;
        _receiver = receiver;
        _locker = locker;
    }

    @Override
    public void run()
    {
        while (true)
        {
            if (_dataQueue.isEmpty())
            {
                synchronized (_locker)
                {
                    try
                    {
                        Util.DebugLogInfo("IPC thread wait");
                        // Java requires notify to hold this same monitor, so a producer that adds
                        // and then notifies cannot get its notify in between this recheck and the
                        // start of the wait.
                        if (_dataQueue.isEmpty()) _locker.wait();
                    }
                    catch (InterruptedException e)
                    {
                        break;
                    }
                    // re-check the queue after waking up
                    continue;
                }
            }

            // Drains everything queued before going back to the empty check, so one wakeup can
            // deliver several strings in arrival order.
            while (!_dataQueue.isEmpty())
            {
                String data = _dataQueue.poll();
                if (_receiver != null)
                {
                    _receiver.OnGameState(data);
                }
            }

            Util.DebugEndTrace();
        }
    }
}
