package pdf417;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import l3.j_2;

import p2.a_2;
import p2.c_2;
import p2.d_2;
import p2.e_2;
import p2.h_2;
import p2.l_2;
import p2.n_2;
import p2.p_2;
import p2.q_2;
import p2.r_2;

/**
 * This implementation can detect and decode PDF417 codes in an image.
 *
 */
public final class PDF417Reader implements n_2 {

  /**
   * When multiple is false, the detector is asked for a single symbol. Each detected symbol is
   * decoded and yields one result.
   */
  private static p_2[] decodeMultiple(c_2 image, Map<e_2,?> hints, boolean multiple) throws d_2, h_2, l_2 {
    List<p_2> results = new ArrayList<>();
    n3.b_2 detectorResult = n3.a_2.c(image, hints, multiple);
    for (r_2[] points : detectorResult.b()) {
      x2.e_2 decoderResult = j_2.i(
          detectorResult.a(), points[4], points[5], points[6], points[7], getMinWidth(points), getMaxWidth(points));
      p_2 result = new p_2(decoderResult.h(), decoderResult.e(), points, a_2.PDF_417);
      // Extra metadata is attached only when the decoder supplied some.
      result.h(q_2.ERROR_CORRECTION_LEVEL, decoderResult.b());
      PDF417ResultMetadata pdf417ResultMetadata = (PDF417ResultMetadata) decoderResult.d();
      if (pdf417ResultMetadata != null) {
        result.h(q_2.PDF417_EXTRA_METADATA, pdf417ResultMetadata);
      }
      
      results.add(result);
    }
    return results.toArray(new p_2[results.size()]);
  }

  /**
   * Largest estimate of the symbol width over the four corner pairs. The 6/2 and 7/3 distances are
   * scaled by 17/18, so a distance of 180 counts as 170.
   */
  private static int getMaxWidth(r_2[] p) {
    return Math.max(Math.max(getDistance(p[0], p[4]), getDistance(p[6], p[2]) * 17 / 18),
                    Math.max(getDistance(p[1], p[5]), getDistance(p[7], p[3]) * 17 / 18));
  }

  private static int getDistance(r_2 a, r_2 b) {
    // Only the c() coordinate is compared, truncated to int. A missing point gives 0, so it never
    // raises the maximum.
    return a == null || b == null ? 0 : (int) Math.abs(a.c() - b.c());
  }

  private static int getMinWidth(r_2[] p) {
    return Math.min(Math.min(getDistanceOrMax(p[0], p[4]), getDistanceOrMax(p[6], p[2]) * 17 / 18),
                    Math.min(getDistanceOrMax(p[1], p[5]), getDistanceOrMax(p[7], p[3]) * 17 / 18));
  }

  /**
   * A missing point gives Integer.MAX_VALUE rather than 0, so an unscaled pair without both points
   * is passed over by Math.min.
   */
  private static int getDistanceOrMax(r_2 a, r_2 b) {
    return a == null || b == null ? Integer.MAX_VALUE : (int) Math.abs(a.c() - b.c());
  }

  /**
   * Locates and decodes a PDF417 code in an image.
   */
  @Override
  public p_2 a(c_2 image) throws d_2, h_2, l_2 {
    return b(image, null);
  }

  /**
   * Locates and decodes a PDF417 code in an image.
   */
  @Override
  public p_2 b(c_2 image,
                     Map<e_2,?> hints)
      throws d_2, h_2, l_2 {
    // Only the first decoded symbol is returned. An empty result throws l_2.a().
    p_2[] result = decodeMultiple(image, hints, false);
    if (result == null || result.length == 0 || result[0] == null) {
      throw l_2.a();
    }
    return result[0];
  }

  @Override
  public void c() {
  }

}
