/*
 * Decodes a QR code from a binarized image using ZXing's Decoder. With the PURE_BARCODE hint, the
 * symbol is taken to be an upright code on a plain background, and its modules are sampled
 * straight from the black-pixel bounding box. Without that hint, ZXing's Detector locates the
 * finder patterns first. The decoded text, raw bytes, corner points and optional metadata are then
 * packed into a Result.
 */
package qrcode;

import java.util.List;
import java.util.Map;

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

import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.DecoderResult;
import com.google.zxing.common.DetectorResult;

import com.google.zxing.qrcode.decoder.Decoder;
import com.google.zxing.qrcode.decoder.QRCodeDecoderMetaData;

import com.google.zxing.qrcode.detector.Detector;

public class QrCodeReader implements Reader {
	private static final ResultPoint[] EMPTY_POINTS = new ResultPoint[0];
	private final Decoder decoder = new Decoder();

	@Override
	public void reset() {

	}

	/**
	 * Returns one bit per module. It treats the box from the top-left to the bottom-right black
	 * pixel as the symbol, squares it using its height, and samples at each module's centre.
	 */
	private static BitMatrix extractPureBits(BitMatrix image) throws FormatException {
		int[] leftTopBlack = image.getTopLeftOnBit();
		int[] rightBottomBlack = image.getBottomRightOnBit();

		if (leftTopBlack == null || rightBottomBlack == null) {
			throw FormatException.getFormatInstance();
		}

		float moduleSize = calculateModuleSize(leftTopBlack, image);

		int top = leftTopBlack[1];
		int bottom = rightBottomBlack[1];
		int left = leftTopBlack[0];
		int right = rightBottomBlack[0];

		if (left >= right || top >= bottom) {
			throw FormatException.getFormatInstance();
		}
		// A QR symbol is square, so the box width is set to its height; widening fails if it would
		// pass the image's right edge.
		if (bottom - top != right - left) {
			right = left + bottom - top;
			if (right >= image.getWidth()) {
				throw FormatException.getFormatInstance();
			}
		}

		// Example: a 21-module code at 4 pixels per module spans 84 pixels, and round(84 / 4.0) =
		// 21.
		int matrixWidth = Math.round((right - left + 1) / moduleSize);
		int matrixHeight = Math.round((bottom - top + 1) / moduleSize);
		if (matrixWidth <= 0 || matrixHeight <= 0) {
			throw FormatException.getFormatInstance();
		}
		if (matrixHeight != matrixWidth) {
			throw FormatException.getFormatInstance();
		}

		// Shifts samples half a module inward so each lands in a module's centre rather than on
		// its edge; for 4-pixel modules the nudge is 2.
		int nudge = (int) (moduleSize / 2.0f);
		top += nudge;
		left += nudge;

		// If the last sample would fall past right, the start is pulled back by no more than the
		// nudge, and a larger overshoot fails. With left 10 and right 93: 12 + 20 * 4 - 93 = -1,
		// so nothing moves.
		int nudgedTooFarRight = left + (int) ((matrixWidth - 1) * moduleSize) - right;
		if (nudgedTooFarRight > 0) {
			if (nudgedTooFarRight > nudge) {
				throw FormatException.getFormatInstance();
			}
			left -= nudgedTooFarRight;
		}
		int nudgedTooFarDown = top + (int) ((matrixHeight - 1) * moduleSize) - bottom;
		if (nudgedTooFarDown > 0) {
			if (nudgedTooFarDown > nudge) {
				throw FormatException.getFormatInstance();
			}
			top -= nudgedTooFarDown;
		}

		BitMatrix bits = new BitMatrix(matrixWidth, matrixHeight);
		for (int y = 0; y < matrixHeight; y++) {
			int iOffset = top + (int) (y * moduleSize);
			for (int x = 0; x < matrixWidth; x++) {
				if (image.get(left + (int) (x * moduleSize), iOffset)) {
					bits.set(x, y);
				}
			}
		}
		return bits;
	}

	// Walks diagonally through the top-left finder pattern, which is 7 modules wide
	private static float calculateModuleSize(int[] leftTopBlack, BitMatrix image) throws FormatException {
		// Counts colour changes along the diagonal, where the fifth change is the first light
		// pixel past the 1:1:3:1:1 pattern. Example: from x = 10 with 4-pixel modules, the walk
		// stops at 38, and (38 - 10) / 7 = 4.0. Reaching the image edge first throws
		// FormatException.
		int height = image.getHeight();
		int width = image.getWidth();
		int x = leftTopBlack[0];
		int y = leftTopBlack[1];
		boolean inBlack = true;
		int transitions = 0;
		while (x < width && y < height) {
			if (inBlack != image.get(x, y)) {
				if (++transitions == 5) {
					break;
				}
				inBlack = !inBlack;
			}
			x++;
			y++;
		}
		if (x == width || y == height) {
			throw FormatException.getFormatInstance();
		}

		return (x - leftTopBlack[0]) / 7.0f;
	}

	@Override
	public Result decode(BinaryBitmap image) throws NotFoundException, ChecksumException, FormatException {
		return decode(image, null);
	}

	@Override
	public final Result decode(BinaryBitmap image, Map<DecodeHintType, ?> hints) throws NotFoundException, ChecksumException, FormatException {

		DecoderResult decoderResult;
		ResultPoint[] points;
		if (hints != null && hints.containsKey(DecodeHintType.PURE_BARCODE)) {
			BitMatrix bits = extractPureBits(image.getBlackMatrix());
			decoderResult = decoder.decode(bits, hints);
			// The pure path has no detected corners, so the Result carries no points.
			points = EMPTY_POINTS;
		} else {
			DetectorResult detectorResult = new Detector(image.getBlackMatrix()).detect(hints);
			decoderResult = decoder.decode(detectorResult.getBits(), hints);
			points = detectorResult.getPoints();
		}


		if (decoderResult.getOther() instanceof QRCodeDecoderMetaData) {
			QRCodeDecoderMetaData metadata = (QRCodeDecoderMetaData) decoderResult.getOther();
			// Reorders the points when the decoder reports that it read the symbol mirrored.
			metadata.applyMirroredCorrection(points);
		}

		Result result = new Result(decoderResult.getText(), decoderResult.getRawBytes(), points, BarcodeFormat.QR_CODE);
		List<byte[]> byteSegments = decoderResult.getByteSegments();
		if (byteSegments != null) {
			result.putMetadata(ResultMetadataType.BYTE_SEGMENTS, byteSegments);
		}
		String ecLevel = decoderResult.getECLevel();
		if (ecLevel != null) {
			result.putMetadata(ResultMetadataType.ERROR_CORRECTION_LEVEL, ecLevel);
		}
		if (decoderResult.hasStructuredAppend()) {
			result.putMetadata(
					ResultMetadataType.STRUCTURED_APPEND_SEQUENCE,
					decoderResult.getStructuredAppendSequenceNumber());
			result.putMetadata(
					ResultMetadataType.STRUCTURED_APPEND_PARITY,
					decoderResult.getStructuredAppendParity());
		}
		return result;
	}
}
