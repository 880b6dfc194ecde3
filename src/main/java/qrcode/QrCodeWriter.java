/*
 * Encodes text as a QR code with ZXing's Encoder, then scales its module matrix into a BitMatrix
 * at least as large as requested, with the code centred inside a quiet zone.
 */
package qrcode;

import java.util.Map;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.Writer;
import com.google.zxing.WriterException;

import com.google.zxing.common.BitMatrix;

import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import com.google.zxing.qrcode.encoder.ByteMatrix;
import com.google.zxing.qrcode.encoder.Encoder;
import com.google.zxing.qrcode.encoder.QRCode;

public final class QrCodeWriter implements Writer {
	@Override
	public BitMatrix encode(String contents, BarcodeFormat format, int width, int height) throws WriterException {
		return encode(contents, format, width, height, null);
	}

	@Override
	public BitMatrix encode(String contents, BarcodeFormat format, int width, int height, Map<EncodeHintType, ?> hints) throws WriterException {

		if (contents.isEmpty()) {
			throw new IllegalArgumentException("Found empty contents");
		}

		if (format != BarcodeFormat.QR_CODE) {
			throw new IllegalArgumentException("Can only encode QR_CODE, but got " + format);
		}

		// Zero is accepted and yields the smallest output that fits the code plus its quiet zone.
		if (width < 0 || height < 0) {
			throw new IllegalArgumentException("Requested dimensions are too small: " + width + 'x' + height);
		}

		// The defaults are level L and a four-module margin. Hint values are read through
		// toString(), so an enum or number and its text form both work.
		ErrorCorrectionLevel errorCorrectionLevel = ErrorCorrectionLevel.L;
		int quietZone = 4;
		if (hints != null) {
			if (hints.containsKey(EncodeHintType.ERROR_CORRECTION)) {
				errorCorrectionLevel = ErrorCorrectionLevel.valueOf(hints.get(EncodeHintType.ERROR_CORRECTION).toString());
			}
			if (hints.containsKey(EncodeHintType.MARGIN)) {
				quietZone = Integer.parseInt(hints.get(EncodeHintType.MARGIN).toString());
			}
		}

		QRCode code = Encoder.encode(contents, errorCorrectionLevel, hints);
		return renderResult(code, width, height, quietZone);
	}

	private static BitMatrix renderResult(QRCode code, int width, int height, int quietZone) {
		ByteMatrix input = code.getMatrix();
		if (input == null) {
			throw new IllegalStateException();
		}
		int qrWidth = input.getWidth();
		int qrHeight = input.getHeight();
		int qrWidthWithQuiet = qrWidth + (quietZone << 1);
		int qrHeightWithQuiet = qrHeight + (quietZone << 1);
		int outputWidth = Math.max(width, qrWidthWithQuiet);
		int outputHeight = Math.max(height, qrHeightWithQuiet);

		// Each module becomes a square of the largest whole pixel factor that fits both
		// dimensions. Example: 21 modules plus 2 * 4 margin gives 29, and for 200 x 200 the factor
		// is 200 / 29 = 6. The code then fills 126 pixels, with leftPadding = (200 - 126) / 2 =
		// 37, so the margin can exceed quietZone.
		int multiple = Math.min(outputWidth / qrWidthWithQuiet, outputHeight / qrHeightWithQuiet);

		int leftPadding = (outputWidth - (qrWidth * multiple)) / 2;
		int topPadding = (outputHeight - (qrHeight * multiple)) / 2;

		BitMatrix output = new BitMatrix(outputWidth, outputHeight);

		for (int inputY = 0, outputY = topPadding; inputY < qrHeight; inputY++, outputY += multiple) {
			for (int inputX = 0, outputX = leftPadding; inputX < qrWidth; inputX++, outputX += multiple) {
				if (input.get(inputX, inputY) == 1) {
					output.setRegion(outputX, outputY, multiple, multiple);
				}
			}
		}

		return output;
	}
}
