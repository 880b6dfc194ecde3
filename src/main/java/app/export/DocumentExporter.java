/*
 * Turns locally stored documents that are not yet exported into semicolon-separated text files in
 * the data directory and sends them to the server. They go either directly through uploadData or
 * encrypted as a multipart upload. Both batch paths run on a ProgressTask: they load the
 * unexported documents from DocumentDao, call exportDocument for each, mark a document exported
 * only after its transfer, and stop at the first failure. The shared progress counter and the
 * inherited message field decide what onFinished shows: the error text when message is set,
 * otherwise the number of documents sent.
 */
package app.export;

import android.content.Context;
import android.os.AsyncTask;

import com.calbemex.activity.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.math.BigDecimal;
import java.util.List;
import java.util.logging.Logger;

import app.task.ProgressTask;

import app.dao.DocumentDao;
import app.model.Document;
import app.model.DocumentLine;
import app.remote.ServerHelper;
import app.remote.UploadRequest;
import app.retail.DocumentLineService;

import util.AppUtils;
import util.FileCipher;
import util.TextUtils;
import util.ValueFormatter;
import prefs.PrefKeys;

public class DocumentExporter extends ServerHelper {

	public static final Logger LOG = Logger.getLogger(DocumentExporter.class.getName());

	public DocumentExporter(Context context) {
		super(context);
	}

	/**
	 * Sums purchase net times stock over the lines, skipping any line where either value is null;
	 * for lines (2.50, 4) and (null, 1) the total is 10.00. The name joins type, name, line count,
	 * that total and the entry time in milliseconds with delim. Any delim inside the name is
	 * replaced with '-' first so the fields stay separable, and delim is read as a regular
	 * expression there.
	 */
	private String buildFileName(Document document, String delim, List<DocumentLine> lines) {
		BigDecimal total = BigDecimal.ZERO;

		for (DocumentLine item : lines) {
			if (item.getPurchaseNet() != null && item.getStock() != null) {
				total = total.add(item.getPurchaseNet().multiply(item.getStock()));
			}
		}

		return document.getType() + delim + document.getSanitizedName().replaceAll(delim, "-") + delim
				+ lines.size() + delim + ValueFormatter.replaceDecimalPoint(total, ",") + delim
				+ document.getEntryDate().getTime() + ".txt";
	}

	/**
	 * Writes one record per item as barcode;name;stock;net price, with empty text for a null name
	 * or price. It returns the generated file name even when writing fails, because exceptions are
	 * only printed.
	 */
	public String exportDocument(Document document) {
		PrintWriter writer = null;
		List<DocumentLine> lines = new DocumentLineService(context).findLines(document.getId());
		String fileName = buildFileName(document, "_", lines);

		try {
			writer = new PrintWriter(getDataDir() + fileName, "UTF-8");
			final StringBuilder data = new StringBuilder();

			for (DocumentLine item : lines) {
				data.append(item.getBarcode() + ";");
				data.append((item.getName() != null ? item.getName() : "") + ";");
				data.append(item.getStock() + ";");
				data.append((item.getPurchaseNet() != null ? item.getPurchaseNet() : "") + "\r\n");
			}

			// Each record ends in "\r\n", so removing the last two characters leaves no line break
			// after the final record; the guard keeps a document with no lines from deleting out
			// of an empty buffer.
			if (data.length() > 0) {
				data.delete(data.length() - 2, data.length());
			}
			writer.print(data.toString());

		} catch (Exception e) {
			e.printStackTrace();

		} finally {
			if (writer != null) {
				writer.close();
			}
		}

		return fileName;
	}

	public void exportDocuments() {
		AsyncTask<Void, Integer, Boolean> task = new ProgressTask(context) {

			Integer progress = Integer.valueOf(0);
			List<Document> documents;
			DocumentDao dao;

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// Loaded in onPreExecute so that setMax knows the document count before the
				// background loop starts.
				dao = new DocumentDao(context);
				documents = dao.findNotExported();
				setMax(documents.size());
			}

			@Override
			protected Boolean doInBackground() {
				for (Document document : documents) {
					try {
						String fileName = exportDocument(document);
						uploadData(fileName);
						// A document is marked only after the upload call returned without an
						// exception, so a failed document stays unexported for the next run; null
						// is passed as its remote id.
						dao.markExported(document.getId(), null);
						super.onProgressUpdate(++progress);

					} catch (FileNotFoundException e) {
						LOG.info("Błąd - nie można wyeksportować dokumentu! " + e.getMessage());
						message = "Błąd - nie można wyeksportować dokumentu!";
						e.printStackTrace();
						break;

					} catch (IOException e) {
						LOG.info("Błąd połączenia z serwerem FTP - " + e.getMessage());
						message = "Błąd połączenia z serwerem FTP!";
						e.printStackTrace();
						break;
					}
				}

				return true;
			}

			@Override
			protected void onFinished(Boolean result) {

				if (TextUtils.isNullOrEmpty(message)) {
					AppUtils.showMessage(context, context.getString(R.string.transmisja_info_title),
							String.format(context.getString(R.string.transmisja_info_text), progress + ""));
				} else {
					AppUtils.showMessage(context, context.getString(R.string.transmisja_info_title), message);
				}
			}
		};

		try {
			task.execute();
		} catch (Exception e) {
			AppUtils.showMessage(context, context.getString(R.string.transmisja_info_title),
					String.format(context.getString(R.string.transmisja_info_text_err)));
			e.printStackTrace();
		}
	}

	/**
	 * Encrypts each exported file with a key built from the stored username, asks the server to
	 * delete matching remote files, then posts the encrypted file with the username; only a
	 * response equal to "true" marks the document exported.
	 */
	public void uploadDocuments() {

		AsyncTask<Void, Integer, Boolean> task = new ProgressTask(context) {
			Integer progress = Integer.valueOf(0);

			@Override
			protected Boolean doInBackground() {

				DocumentDao dao = new DocumentDao(context);
				List<Document> documents = dao.findNotExported();
				setMax(documents.size());

				LOG.info("Ilosc niepublikowanych dokumentow: " + documents.size() + "\n");

				for (Document document : documents) {
					String fileName = exportDocument(document);
					File file = new File(getDataDir(), fileName);
					try {
						LOG.info("Utowrzono plik: " + file.getName() + "\n");
						// plik szyfrowany kluczem zbudowanym z nazwy użytkownika
						String encryptedPath = getDataDir() + fileName.replaceAll(".txt", ".mobic");
						FileCipher.encryptFile(encryptedPath, file.getAbsolutePath(), FileCipher
								.buildKey(AppUtils.getPref(context, PrefKeys.USERNAME, String.class)));
						// From here file points at the encrypted copy, so finally deletes that
						// copy; if encryption throws first, it still points at the plain file.
						file = new File(getDataDir() + fileName.replaceAll(".txt", ".mobic"));

						UploadRequest request = new UploadRequest(getHost(),
								AppUtils.getUrl("URL_UPLOAD_DOCUMENT", getHost()), "UTF-8");
						request.addField("username", AppUtils.getPref(context, PrefKeys.USERNAME, String.class));
						request.addFile("lookupFile", file);

						LOG.info("Usuwanie niepotrzebnych plikow\n");
						ServerHelper serverHelper = new ServerHelper(context);
						String deleted = serverHelper.deleteRemoteFile(
								AppUtils.getPref(context, PrefKeys.USERNAME, String.class),
								AppUtils.getImei(getHost()) + "_" + document.getName() + "_",
								ValueFormatter.formatDateTime(document.getEntryDate()));
						LOG.info("Kasowanie plików:" + deleted + "\n");

						LOG.info("Próba wysłania pliku: " + file.getName() + "\n");
						String resp = request.send();
						LOG.info("Response: " + resp + "\n");

						if (Boolean.TRUE.toString().equals(resp)) {
							dao.markExported(document.getId(), null);
						} else {
							message = context.getString(R.string.transmisja_info_text_err);
							break;
						}
					} catch (Exception e) {
						message = context.getString(R.string.transmisja_info_text_err);
						e.printStackTrace();
						break;
					} finally {
						file.delete();
						new File(getDataDir() + fileName.replaceAll("/", "-")).delete();
						super.onProgressUpdate(++progress);
						LOG.info("Usunięto pliki i zaktualizowano progress!\n");
					}
				}

				// onFinished ignores the result and decides only from message.
				return null;
			}

			@Override
			protected void onFinished(Boolean result) {

				if (TextUtils.isNullOrEmpty(message)) {
					AppUtils.showMessage(context, context.getString(R.string.transmisja_info_title),
							String.format(context.getString(R.string.transmisja_info_text), progress + ""));
				} else {
					AppUtils.showMessage(context, context.getString(R.string.transmisja_info_title), message);
				}
			}
		};

		// Any exception from starting the task is shown as a transmission error dialog instead of
		// reaching the caller.
		try {
			task.execute();
		} catch (Exception e) {
			AppUtils.showMessage(context, context.getString(R.string.transmisja_info_title),
					String.format(context.getString(R.string.transmisja_info_text_err)));
		}

	}
}
