package com.jalbevel.atom;

import android.content.Context;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * 설치된 보상 대상 APP이 실행된 시간을 가져온다.
 *
 */
class RewardAppChecker {
    /** 설치된 보상 대상 APP 체크가 완료되하면 호출되는 콜백 인터페이스 */
    interface RewardAppCheckerListener {
        /**
         * 해당 APP이 실행 중인 것이 확인되면 호출된다.
         * @param app 실행이 확인된 보상 대상 APP
         */
        void onAppRunning(RewardApp app);
    }
    /**
     * The checker holds the listener, the worker thread and the current target list for run
     * checks.
     */
    private final String logTag = "com.jalbevel.atom.RewardAppChecker.class";

    private RewardAppCheckerListener listener;
    private Context context;
    /** 실행되고 있는지 체크해야 할 보상 대상 APP 목록 */
    private List<RewardApp> pendingApps;
    /** 체크 작업을 비동기로 처리하기 위한 스레드 */
    private ExecutorService executor;
    /** 체크 작업의 진행 상태 추적을 위한 객체 */
    private Future<Void> future;
    /** 새 체크 대상 목록이 설정됐는지 여부 */
    private volatile boolean pendingAppsChanged;

    /**
     * The single-thread pool means at most one CheckTask runs at a time. A replacement task waits
     * until the cancelled one has actually returned.
     */
    RewardAppChecker(Context context) {
        this.context = context;
        executor = Executors.newFixedThreadPool(1);
    }

    /**
     * 콜백 리스너가 등록돼 있으면 콜백한다.
     */
    private void notifyAppRunning(RewardApp app) {
        Logger.log(logTag, "App is running." + app.getPackageName());

        if(listener != null) {
            listener.onAppRunning(app);
        }
    }

    /**
     * 보상 체크 작업을 시작한다.
     * 새 대상이 설정된 경우 실행 중이던 체크 작업은 중지되고, 설정된 대상으로 처음부터 다시 시작된다.
     */
    void restart() {
        synchronized (this) {
            Logger.trace(logTag, "stopAndRestart() method is called");
            // setPendingApps must have been called first, because a null list makes the CheckTask
            // constructor throw NullPointerException. When no task is live, a new one is submitted
            // whether or not the list changed.
            if(future == null || future.isCancelled() || future.isDone()) {
                future = executor.submit(new CheckTask(pendingApps));
            } else {
                if(!pendingAppsChanged) {
                    Logger.log(logTag, "Process is already running.");
                } else {
                    // cancel(true) interrupts the running task, and its sleep then throws and ends
                    // the loop.
                    future.cancel(true);
                    future = executor.submit(new CheckTask(pendingApps));
                }
            }
            // The flag is cleared so that a later restart with the same list leaves the live task
            // alone.
            pendingAppsChanged = false;
        }
    }

    void setListener(RewardAppCheckerListener listener) {
        this.listener = listener;
    }

    /**
     * 체크 대상 APP 목록을 설정한다.
     * 설정 후 restart() 메서드를 호출해야 작업이 수행된다.
     * @param pendingApps 체크 대상 APP 목록
     */
    synchronized void setPendingApps(List<RewardApp> pendingApps) {
        this.pendingApps = pendingApps;
        pendingAppsChanged = true;
    }

    /**
     * 설치된 보상 APP이 실행됐는지 확인한다.
     */
    class CheckTask implements Callable<Void> {
        /** 체크 대상 APP 목록 */
        private List<RewardApp> pendingApps;

        CheckTask(List<RewardApp> pendingApps) {
            // The task works on its own copy, so the caller's list is untouched. The copy-on-write
            // iterator walks a snapshot, so removing during the loop is allowed.
            this.pendingApps = new CopyOnWriteArrayList<RewardApp>(pendingApps);
        }

        /**
         * 인터럽트됐거나 보상 대상 APP이 더이상 존재하지 않거나, 300번 체크가 끝나면
         * 작업은 종료된다.
         * 3초 간격으로 체크를 수행하면서 최대 15분 동안 체크한다.
         * @return null
         */
        public Void checkApps() {
            // 300 rounds with a 3000 ms sleep between them give at most 300 × 3 s = 900 s, which
            // is 15 minutes.
            int limit = 300;

            while( !Thread.currentThread().isInterrupted() && limit > 0) {
                limit--;

                for( Iterator<RewardApp> iterator=pendingApps.iterator(); iterator.hasNext(); ) {
                    RewardApp app = iterator.next();

                    if(AppCheck.isAppRunning(context, app.getPackageName())) {
                        app.setRunTime(System.currentTimeMillis());
                        // The listener runs on the checker's worker thread, not on the caller's
                        // thread.
                        notifyAppRunning(app);
                        // Removing the app means each app is reported at most once per task.
                        pendingApps.remove(app);
                    }
                }

                if(pendingApps.size() > 0) {
                    try {
                        Logger.log(logTag, "Thread sleep 3 seconds.");
                        Thread.sleep(3000L);
                    } catch (InterruptedException e) {
                        Logger.warn(logTag, "On interrupted while thread sleeping.");
                        // The interrupt status cleared by the exception is restored before
                        // leaving.
                        Thread.currentThread().interrupt();
                        break;
                    }
                } else {
                    // Every app has been found, so the task ends early instead of sleeping.
                    Thread.currentThread().interrupt();
                    break;
                }
            }


            return null;
        }

        @Override
        public Void call() {
            return checkApps();
        }
    }
}
