/*
 * Finds PDF417 symbols with the zxing Detector and decodes each one into a Result. Each Result
 * carries the error-correction level and, when present, PDF417 extra metadata. decodeMultiple()
 * handles every symbol the detector returns, and decode() keeps only the first. The minimum and
 * maximum codeword widths passed to the decoder come from horizontal distances between pairs of
 * detector corner points. There is no state between calls.
 */
package pdf417;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.google.zxing.pdf417.decoder.PDF417ScanningDecoder;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.Reader;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.DecoderResult;
import com.google.zxing.pdf417.PDF417ResultMetadata;
import com.google.zxing.pdf417.detector.Detector;
import com.google.zxing.pdf417.detector.PDF417DetectorResult;

/**
 * This implementation can detect and decode PDF417 codes in an image.
 *
 */
public final class PDF417Reader implements Reader {

  /**
   * With multiple false, the detector is asked for a single symbol. Points 4 to 7 of each symbol
   * go to the decoder as its four corners, and all eight points are kept in the Result.
   */
  private static Result[] decodeMultiple(BinaryBitmap image, Map<DecodeHintType,?> hints, boolean multiple) throws ChecksumException, FormatException, NotFoundException {
    List<Result> results = new ArrayList<>();
    PDF417DetectorResult detectorResult = Detector.detect(image, hints, multiple);
    for (ResultPoint[] points : detectorResult.getPoints()) {
      DecoderResult decoderResult = PDF417ScanningDecoder.decode(
          detectorResult.getBits(), points[4], points[5], points[6], points[7], getMinWidth(points), getMaxWidth(points));
      Result result = new Result(decoderResult.getText(), decoderResult.getRawBytes(), points, BarcodeFormat.PDF_417);
      result.putMetadata(ResultMetadataType.ERROR_CORRECTION_LEVEL, decoderResult.getECLevel());
      // getOther() is cast without a check, so it must be a PDF417ResultMetadata or null.
      PDF417ResultMetadata pdf417ResultMetadata = (PDF417ResultMetadata) decoderResult.getOther();
      if (pdf417ResultMetadata != null) {
        result.putMetadata(ResultMetadataType.PDF417_EXTRA_METADATA, pdf417ResultMetadata);
      }
      
      results.add(result);
    }
    return results.toArray(new Result[results.size()]);
  }

  private static int getMaxWidth(ResultPoint[] p) {
    // Takes the largest of four corner-pair distances. Two of them are scaled by 17/18, for
    // example 180 becomes 170 after integer division.
    return Math.max(Math.max(getDistance(p[0], p[4]), getDistance(p[6], p[2]) * 17 / 18),
                    Math.max(getDistance(p[1], p[5]), getDistance(p[7], p[3]) * 17 / 18));
  }

  private static int getDistance(ResultPoint a, ResultPoint b) {
    // Only the getX() coordinate is compared, truncated to int. A missing point gives 0, so it never
    // raises the maximum.
    return a == null || b == null ? 0 : (int) Math.abs(a.getX() - b.getX());
  }

  private static int getMinWidth(ResultPoint[] p) {
    // Takes the smallest of four corner-pair distances, two of them scaled by 17/18, the same way
    // getMaxWidth() does.
    return Math.min(Math.min(getDistanceOrMax(p[0], p[4]), getDistanceOrMax(p[6], p[2]) * 17 / 18),
                    Math.min(getDistanceOrMax(p[1], p[5]), getDistanceOrMax(p[7], p[3]) * 17 / 18));
  }

  /**
   * Differs from getDistance() only in returning Integer.MAX_VALUE instead of 0 when a point is
   * missing.
   */
  private static int getDistanceOrMax(ResultPoint a, ResultPoint b) {
    return a == null || b == null ? Integer.MAX_VALUE : (int) Math.abs(a.getX() - b.getX());
  }

  /**
   * Locates and decodes a PDF417 code in an image.
   */
  @Override
  public Result decode(BinaryBitmap image) throws ChecksumException, FormatException, NotFoundException {
    // Decodes with no hints.
    return decode(image, null);
  }

  /**
   * Locates and decodes a PDF417 code in an image.
   */
  @Override
  public Result decode(BinaryBitmap image,
                     Map<DecodeHintType,?> hints)
      throws ChecksumException, FormatException, NotFoundException {
    // Only the first decoded symbol is returned. An empty result throws NotFoundException.getNotFoundInstance().
    Result[] result = decodeMultiple(image, hints, false);
    if (result == null || result.length == 0 || result[0] == null) {
      throw NotFoundException.getNotFoundInstance();
    }
    return result[0];
  }

  /**
   * Holds no state between calls, so there is nothing to clear.
   */
  @Override
  public void reset() {
  }

}
