/*
 * Holds the extra fields a PDF417 symbol can carry: segment index and count, file id, optional
 * data, sender, addressee, file name, checksum, timestamp and file size. Values are filled in
 * through setters, and only isLastSegment() reads one back.
 */
package pdf417;

/**
 * <p>PDF417 2D barcode can encode extra info describing file names, file size, etc.
 *
 */
public final class PDF417ResultMetadata {

  private int segmentIndex;
  private String fileId;
  private int[] optionalData;
  private boolean lastSegment;
  /**
   * Count, checksum, timestamp and file size start at -1 until a setter gives them a value.
   */
  private int segmentCount = -1;
  private String sender;
  private String addressee;
  private String fileName;
  private long checksum = -1;
  private long timestamp = -1;
  private int fileSize = -1;

  public boolean isLastSegment() {
    return lastSegment;
  }

  public void setAddressee(String addressee) {
    this.addressee = addressee;
  }

  public void setFileSize(int fileSize) {
    this.fileSize = fileSize;
  }

  public void setFileId(String fileId) {
      this.fileId = fileId;
  }

  public void setFileName(String fileName) {
    this.fileName = fileName;
  }

  public void setChecksum(long checksum) {
    this.checksum = checksum;
  }

  public void setLastSegment(boolean lastSegment) {
    this.lastSegment = lastSegment;
  }

  /**
   * Deprecated. Stores the given array reference itself.
   */
  @Deprecated
  public void setOptionalData(int[] optionalData) {
    this.optionalData = optionalData;
  }

  public void setSegmentCount(int segmentCount) {
    this.segmentCount = segmentCount;
  }

  public void setSegmentIndex(int segmentIndex) {
    this.segmentIndex = segmentIndex;
  }

  public void setSender(String sender) {
    this.sender = sender;
  }

  public void setTimestamp(long timestamp) {
    this.timestamp = timestamp;
  }

}
