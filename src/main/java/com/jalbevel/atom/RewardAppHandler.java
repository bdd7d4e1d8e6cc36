package com.jalbevel.atom;

import android.content.Context;
import android.os.Handler;

import java.util.List;

/**
 * 보상 대상 앱의 광고 참여, 설치, 실행 정보를 DB에 반영하고
 * 리워드 전송 작업과 실행 체크 작업을 예약한다.
 *
 */
class RewardAppHandler
    implements
        RewardHandler,
        RewardSender.RewardSenderListener,
        RewardAppChecker.RewardAppCheckerListener {
    private final String logTag = "com.jalbevel.atom.RewardAppHandler.class";

    private AtomDatabase database;
    private Handler handler;
    private RewardSender sender;
    private RewardAppChecker checker;
    private Context context;

    RewardAppHandler(Context context, AtomDatabase database) {
        this.context = context;
        this.database = database;
        // A Handler with no Looper argument binds to the constructing thread's Looper, so this
        // constructor needs a thread with a Looper. The posted runnables run on that thread.
        handler = new Handler();
        sender = new RewardSender();
        sender.setListener(this);
        checker = new RewardAppChecker(context);
        checker.setListener(this);
    }

    /**
     * 리워드 전송이 필요한 리스트(satisfiedApps)와
     * 실행 체크가 필요한 리스트(runningApps)를 구한다.
     * 각각의 리스트 사이즈가 0이 아니면
     * 각각의 리스트를 가지고 핸들러를 통해 쓰레드 작업 예약
     */
    private synchronized void dispatchPending() {
        // Both lists are read under the lock, before posting, so the runnable sees a consistent
        // pair.
        final List<RewardApp> satisfiedApps = database.selectAppSatisfyReward();
        final List<RewardApp> runningApps = database.selectRewardAppForRunCheck();

        // Any queued dispatch is dropped, so only the newest lists are handed over.
        handler.removeCallbacksAndMessages(null);
        handler.post(new Runnable() {
            @Override
            public void run() {
                // An empty list leaves the sender or checker untouched, so a task that is already
                // running keeps its previous targets.
                if(satisfiedApps.size() > 0) {
                    sender.setPendingApps(satisfiedApps);
                    sender.restart();
                }

                if(runningApps.size() > 0) {
                    checker.setPendingApps(runningApps);
                    checker.restart();
                }
            }
        });
    }

    @Override
    public void retryPending() {
        dispatchPending();
    }

    /**
     * ADJOIN 정보를 DB에 Insert 하며, 설치형 보상 앱이고 패키지명이 일치하는 앱이
     * 설치되어 있다면 설치시간을 Update 한다.
     */
    @Override
    public void processAdJoin(RewardApp joined) {
        database.insertRewardAppInfo(joined);

        if(joined.getRewardAppType() == 1) {
            // The install time is recorded at join time only for type-1 apps that are already
            // installed.
            if(AppCheck.isAppInstalled(this.context, joined.getPackageName())) {
                database.updateInstalledTime(joined.getPackageName(), System.currentTimeMillis());
            }
        }

        dispatchPending();
    }

    /**
     * 설치된 앱의 패키지명이 보상 목록에 있는지 확인하고,
     * 존재하면 설치시간을 DB에 Update 한다.
     */
    @Override
    public void processAddedPackage(String packageName) {
        int changedRows = database.updateInstalledTime(packageName, System.currentTimeMillis());

        // Zero rows means the package matches no stored reward app, and nothing is rescheduled.
        if(changedRows == 0) {
            Logger.log(logTag, "Installed app is not for reward.");
        } else {
            Logger.log(logTag, "The rows affected : " + changedRows);
            dispatchPending();
        }
    }

    /**
     * 실행이 확인된 보상 실행 대상 앱의 실행시간을 DB에 Update 한다.
     */
    @Override
    public void onAppRunning(RewardApp app) {
        // This is called on the checker's worker thread. dispatchPending posts the restart back to
        // the handler thread.
        database.updateRunningTime(app.getPackageName(), app.getRunTime());

        dispatchPending();
    }

    /**
     * AJC 전송을 완료하면 해당 보상 정보를 완료 처리한다.
     */
    @Override
    public void onJoinCompleted(RewardApp app) {
        database.deleteAjc(app.getRewardId());
        dispatchPending();
    }
}
