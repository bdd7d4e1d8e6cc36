package com.jalbevel.atom;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * 보상 대상 APP의 AJC 정보를 전송한다.
 */
class RewardSender {
    /** 리워드 전송 성공 후 백그라운드 작업에서 호출되는 콜백 인터페이스 */
    interface RewardSenderListener {
        /** 리워드 전송이 완료되면 호출된다. */
        void onJoinCompleted(RewardApp app);
    }
    private final String logTag = "com.jalbevel.atom.RewardSender.class";

    /** 비동기로 작업을 실행하기 위한 실행자. 스레드풀 생성 */
    private ExecutorService executor;

    /** 전송 대기중인 보상 대상 APP 목록 */
    private List<RewardApp> pendingApps;

    private RewardSenderListener listener;

    /** 현재 수행중인 작업 추적을 위한 작업 객체 */
    private Future<Void> future;

    /** 새 전송 대상 목록이 설정됐는지 여부 */
    private volatile boolean pendingAppsChanged;

    RewardSender() {
        // The single worker thread means at most one SendTask runs at a time.
        executor = Executors.newFixedThreadPool(1);
    }

    /**
     * 콜백 리스너가 등록돼 있으면 콜백한다.
     */
    private void notifySent(RewardApp app) {
        Logger.log(logTag, "AJC is completed. package name is " + app.getPackageName());

        if(listener != null) {
            listener.onJoinCompleted(app);
        }
    }

    /**
     * 전송 작업을 시작한다.
     * 새 대상이 설정된 경우 실행 중이던 전송 작업은 중지되고, 설정된 대상으로 처음부터 다시 시작된다.
     */
    void restart() {
        synchronized (this) {
            Logger.trace(logTag, "stopAndRestart() methos is called.");
            // setPendingApps must have been called first, because a null list makes the SendTask
            // constructor throw NullPointerException.
            if(future == null || future.isCancelled() || future.isDone()) {
                future = executor.submit(new SendTask(pendingApps));
            } else {
                if(!pendingAppsChanged) {
                    Logger.log(logTag, "Proess is already running.");
                } else {
                    // cancel(true) only interrupts the task, and the interrupt is checked between
                    // sends, so a send already in progress is not stopped by this check.
                    future.cancel(true);
                    future = executor.submit(new SendTask(pendingApps));
                }
            }
            // The flag is cleared so that a later restart with the same list leaves the live task
            // alone.
            pendingAppsChanged = false;
        }
    }

    void setListener(RewardSenderListener listener) {
        this.listener = listener;
    }

    synchronized void setPendingApps(List<RewardApp> pendingApps) {
        Logger.trace(logTag, "setData() method is called.");

        this.pendingApps = pendingApps;
        pendingAppsChanged = true;
    }

    /**
     * 보상 전송 작업을 수행한다.
     */
    class SendTask implements Callable<Void> {
        private List<RewardApp> pendingApps;

        SendTask(List<RewardApp> rewardApps) {
            // The task works on its own copy, so later changes to the caller's list do not affect
            // it.
            this.pendingApps = new CopyOnWriteArrayList<RewardApp>(rewardApps);
        }

        public Void sendAll() {
            while(!Thread.currentThread().isInterrupted()) {
                // This makes one pass over the list. A failed send is logged and is not retried
                // within this task.
                for(RewardApp pending : pendingApps) {
                    if(Thread.currentThread().isInterrupted()) break;
                    try {
                        new AjcSender().send(pending);
                        // The listener runs on the sender thread, and only after send returns
                        // without an exception.
                        notifySent(pending);
                    } catch (Exception e) {
                        Logger.log(logTag, "On error occured while ajc.", e);
                    }
                }

                // Setting the interrupt flag ends the while loop, so the outer loop runs at most
                // once.
                Thread.currentThread().interrupt();
            }

            return null;
        }

        @Override
        public Void call() {
            return sendAll();
        }
    }
}
