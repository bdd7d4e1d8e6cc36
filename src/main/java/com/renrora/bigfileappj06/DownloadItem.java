/*
 * Mutable record for one content file: its display and file names, size, status flags, server
 * location parts and remaining-use counters. The URL getters each join a host, a folder and a file
 * name into an http URL, and each uses its own set of fields, so the matching setters must run
 * first. Download uses domain, directory and path, with spaces in path escaped. Stream uses host,
 * folder and streamFileName. HD stream uses serverHost, folderName and hdStreamFileName. The two
 * remaining-count fields start as "-1", and their getters also turn an empty string back into
 * "-1".
 */
package com.renrora.bigfileappj06;

import com.renrora.app.config.AppConfig;

public class DownloadItem {
  private String name;
  private String fileName;
  private String path;
  private String directory;
  private String domain;
  private String host;
  private long size; /* 파일 사이즈 */
  private String contentUrl;
  private String popScore; /* 평가하기 메뉴 표시 여부 (Y/N) */
  private int status; /* 파일 상태 */

  private String contsNo; /* 콘텐츠 번호 */
  private String streamFileName; /* 스트리밍 서버 파일명 */
  private String downType; /* 다운로드 유형 */
  private String fileNo; /* 파일 번호 */
  private String remainDays; /* 잔여일 */
  private String playRemainCount;  /* 플레이 남은횟수 */
  private String downloadRemainCount; /* 다운로드 남은횟수 */
  private String streamRemainDays; /* 스트리밍 잔여일 */

  /* 선물하기 메뉴 표시 여부 (Y/N) */
  private String sendGift;

  private int count;
  private String serverHost; /* 서버호스트 */
  private String folderName; /* 폴더이름 */
  private String hdStreamFileName;

  private String folder; /* 폴더이름 */

  /* Constructor */
  public DownloadItem() {
    // Both counters start as "-1", so an item whose setters are never called still reports "-1"
    // from the getters below.
    this.playRemainCount = "-1";
    this.downloadRemainCount = "-1";
  }

  /* Getter, Setter */
  public String getName() {
    return name;
  }

  public void setCount(int count) {
    this.count = count;
  }

  public void setSize(long size) {
    this.size = size;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getFileName() {
    return fileName;
  }

  public void setFileName(String fileName) {
    this.fileName = fileName;
  }

  /**
   * Returns fileName with AppConfig.downloadingTag prepended, so it differs from getFileName only
   * by that prefix. A null fileName gives the tag followed by "null".
   */
  public String getDownloadingFileName() {
    return AppConfig.downloadingTag + fileName;
  }

  public void setDomain(String domain) {
    this.domain = domain;
  }

  public long getSize() {
    return size;
  }

  public void setDirectory(String directory) {
    this.directory = directory;
  }

  public String getStreamFileName() {
    return streamFileName;
  }

  public void setPath(String path) {
    this.path = path;
  }

  public String getHdStreamFileName() {
    return hdStreamFileName;
  }

  public void setHost(String host) {
    this.host = host;
  }

  /**
   * path must be set before this call, since replaceAll is called on it. Only plain spaces are
   * escaped (the regex " " matches one space), so a path "a b.mp4" becomes "a%20b.mp4" and no
   * other character is encoded. A null domain or directory appears as the text "null".
   */
  public String getDownloadUrl() {
    return "http://" + domain + "/" + directory + "/" + path.replaceAll(" ", "%20");
  }

  public void setServerHost(String serverHost) {
    this.serverHost = serverHost;
  }

  /**
   * Unlike getDownloadUrl, nothing here is escaped, so streamFileName is used exactly as set.
   */
  public String getStreamUrl() {
    return "http://" + host + "/" + folder + "/" + streamFileName;
  }

  public void setFolder(String folder) {
    this.folder = folder;
  }

  /**
   * Builds from serverHost and folderName, not the host and folder fields that getStreamUrl uses,
   * so the two stream URLs can point at different servers.
   */
  public String getHdStreamUrl() {
    return "http://" + serverHost + "/" + folderName + "/" + hdStreamFileName;
  }

  public void setFolderName(String folderName) {
    this.folderName = folderName;
  }

  public String getContsNo() {
    return contsNo;
  }

  public void setStreamFileName(String streamFileName) {
    this.streamFileName = streamFileName;
  }

  public String getDownType() {
    return downType;
  }

  public void setHdStreamFileName(String hdStreamFileName) {
    this.hdStreamFileName = hdStreamFileName;
  }

  public String getFileNo() {
    return fileNo;
  }

  public void setContsNo(String contsNo) {
    this.contsNo = contsNo;
  }

  public String getRemainDays() {
    return remainDays;
  }

  public void setDownType(String downType) {
    this.downType = downType;
  }

  public String getPlayRemainCount() {
    // Callers get "-1" both when the field was never changed and when it was set to ""; a null
    // passed to the setter is returned as null.
    if ("".equals(playRemainCount)) {
      return "-1";
    } else {
      return playRemainCount;
    }
  }

  public void setFileNo(String fileNo) {
    this.fileNo = fileNo;
  }

  /**
   * Same rule as getPlayRemainCount: "" maps to "-1", and any other value, including null, is
   * returned unchanged.
   */
  public String getDownloadRemainCount() {
    if ("".equals(downloadRemainCount)) {
      return "-1";
    } else {
      return downloadRemainCount;
    }
  }

  public void setStreamRemainDays(String streamRemainDays) {
    this.streamRemainDays = streamRemainDays;
  }

  public String getSendGift() {
    return sendGift;
  }

  public void setRemainDays(String remainDays) {
    this.remainDays = remainDays;
  }

  public int getStatus() {
    return status;
  }

  public void setPlayRemainCount(String playRemainCount) {
    this.playRemainCount = playRemainCount;
  }

  public String getContentUrl() {
    return contentUrl;
  }

  public void setDownloadRemainCount(String downloadRemainCount) {
    this.downloadRemainCount = downloadRemainCount;
  }

  public String getPopScore() {
    return popScore;
  }

  public void setSendGift(String sendGift) {
    this.sendGift = sendGift;
  }

  public void setContentUrl(String contentUrl) {
    this.contentUrl = contentUrl;
  }

  public void setPopScore(String popScore) {
    this.popScore = popScore;
  }

}
