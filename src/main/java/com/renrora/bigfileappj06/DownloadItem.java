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
  private String comment;
  private String extension; /* 확장자 */
  private int status; /* 파일 상태 */

  private String author; /* 작성자 */
  private String title; /* 제목 */
  private String description; /* 설명 */
  private String mimeType; /* mimeType */
  private String category; /* category */
  private String rating;  /* rating */
  private String views; /* views */
  private String checksum; /* checksum */

  /* thumb 관련 필드 */
  private String thumb; /* thumburl */

  private int count;
  private String serverHost; /* 서버호스트 */
  private String folderName; /* 폴더이름 */
  private String fileTitle;

  private String folder; /* 폴더이름 */

  /* Constructor */
  public DownloadItem() {
    this.rating = "-1";
    this.views = "-1";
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

  public String getFilePath() {
    return AppConfig.downloadingTag + fileName;
  }

  ;

  public void setDomain(String domain) {
    this.domain = domain;
  }

  public long getSize() {
    return size;
  }

  public void setDirectory(String directory) {
    this.directory = directory;
  }

  public String getTitle() {
    return title;
  }

  ;

  public void setPath(String path) {
    this.path = path;
  }

  public String getFileTitle() {
    return fileTitle;
  }

  public void setHost(String host) {
    this.host = host;
  }

  ;

  public String getDownloadUrl() {
    return "http://" + domain + "/" + directory + "/" + path.replaceAll(" ", "%20");
  }

  public void setServerHost(String serverHost) {
    this.serverHost = serverHost;
  }

  ;

  public String getFolderUrl() {
    return "http://" + host + "/" + folder + "/" + title;
  }

  public void setFolder(String folder) {
    this.folder = folder;
  }

  ;

  public String getServerUrl() {
    return "http://" + serverHost + "/" + folderName + "/" + fileTitle;
  }

  public void setFolderName(String folderName) {
    this.folderName = folderName;
  }

  ;

  public String getAuthor() {
    return author;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  ;

  public String getDescription() {
    return description;
  }

  public void setFileTitle(String fileTitle) {
    this.fileTitle = fileTitle;
  }

  ;

  public String getMimeType() {
    return mimeType;
  }

  public void setAuthor(String author) {
    this.author = author;
  }

  ;

  public String getCategory() {
    return category;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  ;

  public String getRating() {
    if ("".equals(rating)) {
      return "-1";
    } else {
      return rating;
    }
  }

  ;

  public void setMimeType(String mimeType) {
    this.mimeType = mimeType;
  }

  ;

  public String getViews() {
    if ("".equals(views)) {
      return "-1";
    } else {
      return views;
    }
  }

  ;

  public void setChecksum(String checksum) {
    this.checksum = checksum;
  }

  ;

  public String getThumb() {
    return thumb;
  }

  public void setCategory(String category) {
    this.category = category;
  }

  ;

  public int getStatus() {
    return status;
  }

  public void setRating(String rating) {
    this.rating = rating;
  }

  ;

  public String getComment() {
    return comment;
  }

  public void setViews(String views) {
    this.views = views;
  }

  ;

  public String getExtension() {
    return extension;
  }

  public void setThumb(String thumb) {
    this.thumb = thumb;
  }

  ;

  public void setComment(String comment) {
    this.comment = comment;
  }

  ;

  public void setExtension(String extension) {
    this.extension = extension;
  }

}
