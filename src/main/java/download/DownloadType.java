package download;

/** Where a download comes from. */
public enum DownloadType {
  Network
}
