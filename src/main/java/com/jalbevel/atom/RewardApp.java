/*
 * Holds one reward app's record: its row id, package name, reward id, type and state codes, and
 * its install, run and ad-join timestamps. Objects are made either through RewardAppBuilder, which
 * fills only the fields it has with-methods for, or through the empty constructor followed by
 * setters. Every field stays mutable afterward through its setter. describe() renders all the
 * fields on one line for logging.
 */
package com.jalbevel.atom;

class RewardApp {
    private String packageName;

    /** 초기값 0 */
    private int rewardAppType;

    private int rewardAppState;

    private long installedTime;

    /**
     * RewardAppChecker sets this to System.currentTimeMillis() when it sees the app running, and
     * RewardAppHandler then writes it to the database; it is 0 unless a setter assigns it.
     */
    private long runTime;

    /**
     * 메서드를 사용하기 위한 빈 객체 생성
     */
    RewardApp() {}

    /**
     * Builder에 설정된 값으로 객체를 생성한다.
     */
    RewardApp(RewardAppBuilder builder) {
        // Copies all eight builder fields, but the builder has with-methods only for packageName,
        // rewardId, rewardAppType and adJoinTime. So id, installedTime and runTime arrive as 0 and
        // must be set through their setters.
        this.id = builder.id;
        this.packageName = builder.packageName;
        this.installedTime = builder.installedTime;
        this.runTime = builder.runTime;
        this.rewardId = builder.rewardId;
        this.rewardAppType = builder.rewardAppType;
        this.rewardAppState = builder.rewardAppState;
        this.adJoinTime = builder.adJoinTime;
    }

    private long id;

    /**
     * RewardAppHandler passes this to database.deleteAjc once the sender reports that the join
     * completed.
     */
    private String rewardId;

    private long adJoinTime;

    /**
     * Builder를 이용하여 RewardApp 객체를 생성하기 위한 클래스
     */
    static class RewardAppBuilder {

        private long id;

        private String packageName;

        private long installedTime;

        private long runTime;

        private String rewardId;

        private int rewardAppType;

        private int rewardAppState;

        private long adJoinTime;

        public RewardAppBuilder withRewardAppType(int rewardAppType) {
            this.rewardAppType = rewardAppType;
            return this;
        }

        public RewardAppBuilder withAdJoinTime(long adJoinTime) {
            this.adJoinTime = adJoinTime;
            return this;
        }

        public RewardAppBuilder withPackageName(String packageName) {
            this.packageName = packageName;
            return this;
        }

        /**
         * Each call makes a new RewardApp from the builder's current values, so one builder can
         * produce several objects.
         */
        public RewardApp build() {
            return new RewardApp(this);
        }

        public RewardAppBuilder withRewardId(String rewardId) {
            this.rewardId = rewardId;
            return this;
        }
    }

    public String getPackageName() {
        return this.packageName;
    }

    public void setRewardAppType(int rewardAppType) {
        this.rewardAppType = rewardAppType;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public long getInstalledTime() {
        return this.installedTime;
    }

    public void setRewardAppState(int rewardAppState) {
        this.rewardAppState = rewardAppState;
    }

    public void setInstalledTime(long installedTime) {
        this.installedTime = installedTime;
    }

    public void setRewardId(String rewardId) {
        this.rewardId = rewardId;
    }

    public long getRunTime() {
        return this.runTime;
    }

    public void setRunTime(long runTime) {
        this.runTime = runTime;
    }

    public String getRewardId() {
        return this.rewardId;
    }

    public void setAdJoinTime(long adJoinTime) {
        this.adJoinTime = adJoinTime;
    }

    public int getRewardAppType() {
        return this.rewardAppType;
    }

    public int getRewardAppState() {
        return this.rewardAppState;
    }

    public long getAdJoinTime() {
        return this.adJoinTime;
    }


    /**
     * Produces "name:value" pairs joined by ", " in a fixed order. A null packageName or rewardId
     * shows as "null" through string concatenation, for example "id:0, packageName:null, ...".
     */
    public String describe() {
        StringBuffer stringBuffer = new StringBuffer();

        stringBuffer.append("id:" + id);
        stringBuffer.append(", packageName:" + packageName);
        stringBuffer.append(", installedTime:" + installedTime);
        stringBuffer.append(", runTime:" + runTime);
        stringBuffer.append(", rewardId:" + rewardId);
        stringBuffer.append(", rewardAppType:" + rewardAppType);
        stringBuffer.append(", rewardAppState:" + rewardAppState);
        stringBuffer.append(", adJoinTime:" + adJoinTime);
        return stringBuffer.toString();
    }

}
