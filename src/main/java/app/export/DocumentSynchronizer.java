/*
 * Sends each unexported document to the server in two steps: a header post that returns a server
 * document id, then the document's lines in batches of up to 250 posted against that id. The whole
 * run is one ProgressTask. A document is marked exported with its server id only after the header
 * and every batch succeed, and the first failure stops the run with an error message. The count of
 * synced documents and the inherited message field feed the closing dialog.
 */
package app.export;

import android.content.Context;
import android.os.AsyncTask;

import com.calbemex.activity.R;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import app.task.ProgressTask;

import app.dao.DocumentDao;
import app.dao.DocumentItemDao;
import app.model.Document;
import app.model.DocumentLine;
import app.remote.ServerHelper;
import app.retail.DocumentLineService;

import util.AppUtils;
import util.TextUtils;
import util.ValueFormatter;
import prefs.PrefKeys;

public class DocumentSynchronizer extends ServerHelper {

	public static final Logger LOG = Logger.getLogger(DocumentSynchronizer.class.getName());

	public DocumentSynchronizer(Context context) {
		super(context);
	}

	public void synchronizeDocuments() {

		AsyncTask<Void, Integer, Boolean> task = new ProgressTask(context) {
			Integer progress = Integer.valueOf(0);

			@Override
			protected Boolean doInBackground() {
				final String url = AppUtils.getUrl("URL_SYNCHRONIZE_DOK", context);
				final String urlItems = AppUtils.getUrl("URL_SYNCHRONIZE_DOK_POZ", context);
				final DocumentDao dao = new DocumentDao(context);
				List<Document> documents = dao.findNotExported();
				setMax(documents.size());

				LOG.info("Ilosc niepublikowanych dokumentow: " + documents.size() + "\n");
				Boolean ok = Boolean.TRUE;

				DocumentLineService lineService = new DocumentLineService(context);

				try {
					for (Document document : documents) {

						LOG.info("Procedowanie dokumentu: " + document.getId() + "\n");

						List<DocumentLine> list = new DocumentItemDao(context).findByDocument(document.getId());
						LOG.info("Pobrano pozycje dokumentu: " + list.size() + "\n");

						// A null net price or stock counts as zero here, so every line
						// contributes; the total is sent only as the "suma" field.
						BigDecimal total = BigDecimal.ZERO;

						for (DocumentLine item : list) {
							BigDecimal purchase = item.getPurchaseNet() != null ? item.getPurchaseNet()
									: BigDecimal.ZERO;
							BigDecimal stock = item.getStock() != null ? item.getStock() : BigDecimal.ZERO;
							total = total.add(stock.multiply(purchase));
						}

						LOG.info("Obliczono sumę pozycji: " + total.toString() + "\n");

						Map<String, Object> params = new HashMap<String, Object>();
						params.put("imei", AppUtils.getImei(context));
						params.put("klient", AppUtils.getPref(context, PrefKeys.USERNAME, String.class));
						params.put("nazwa", document.getName());
						params.put("typDokumentu", document.getType() + "");
						params.put("dataWprowdzania", ValueFormatter.formatDateTime(document.getEntryDate()));
						params.put("dataEdycji", ValueFormatter.formatDateTime(document.getEditDate()));
						params.put("iloscPozycji", list.size() + "");
						params.put("suma", ValueFormatter.toPlainStringOrNull(total));
						params.put("remoteId", document.getRemoteId() + "");

						LOG.info(
								url + "Wysyłane parametry: " + util.TextUtils.mapToString(params) + "\n");

						String response = ServerHelper.post(params, url, context);
						LOG.info("Response dodawania dokumentu: " + response + "\n");

						// jesli serwer nie zwraca zadnej odp tzn, ze cos
						// poszlo nie tak
						if (util.TextUtils.isNullOrEmpty(response)) {
							ok = Boolean.FALSE;
							message = context.getString(R.string.transmisja_info_text_err);
							break;
						}

						// The response must be a number: a non-negative value is the server id of
						// the new document, and a negative one is reported as a rejected username
						// or connection problem.
						Long documentId = Long.parseLong(response);

						if (documentId >= 0) {
							int lowerLimit = 0;
							int rowLimit = 250;
							int indexTo;

							// pozycje wysyłane w paczkach po rowLimit
							do {
								// Batch k covers list indices k*250 up to (k+1)*250, capped at the
								// list size. With 600 lines the batches are 0-250, 250-500 and
								// 500-600. With 250 lines the loop condition is false after the
								// first pass, and an empty list still sends one batch with an
								// empty sublist.
								int indexFrom = lowerLimit * rowLimit;

								if (indexFrom == 0) {
									indexFrom = 0;
								}

								lowerLimit++;
								indexTo = lowerLimit * rowLimit;

								if (indexTo > list.size()) {
									indexTo = list.size();
								}

								List<DocumentLine> subList = list.subList(indexFrom, indexTo);
								Map<String, Object> prm = new HashMap<String, Object>();
								prm.put("dokumentId", String.valueOf(documentId));
								// Each field is built from the whole batch by DocumentLineService,
								// so one post carries the entire batch.
								prm.put("symbol", lineService.getSymbols(subList));
								prm.put("nazwa",lineService.escapeComments(subList));
								prm.put("ilosc", lineService.formatQuantities(subList));
								prm.put("cenaSprzedazy", lineService.formatSellPrices(subList));
								prm.put("cenaZakupuNetto", lineService.formatNetPrices(subList));
								prm.put("cenaZakupuBrutto", lineService.formatGrossPrices(subList));

								LOG.info(urlItems + "Wysyłane parametry: " + util.TextUtils.mapToString(prm) + "\n");

								String resp = ServerHelper.post(prm, urlItems, context);
								LOG.info(documentId + ": Response dodawania pozycji dokumentu: " + resp + "\n");

								// jesli serwer nie zwraca zadnej odp tzn, ze
								// cos poszlo nie tak
								if (util.TextUtils.isNullOrEmpty(resp)) {
									ok = Boolean.FALSE;
									message = context.getString(R.string.transmisja_info_text_err);
									// This break leaves only the batch loop; ok being false then
									// makes the check below return early.
									break;
								} else {
									// A numeric reply below zero means the server refused the
									// batch.
									Long itemsResult = Long.parseLong(resp);
									if (itemsResult < 0) {
										LOG.info("Bład podczas odpiswania pozycji: " + itemsResult + "\n");
										ok = Boolean.FALSE;
										message = context.getString(R.string.transmisja_info_text_err);
										break;
									}
								}

							} while (list.size() > rowLimit && indexTo < list.size());
						} else {
							message = context.getString(R.string.err_no_valid_username_or_connection_problem);
							LOG.info("Błąd podczas odpisywania dokumentu: " + document.getId()
									+ ". Nieprawidłowa nazwa użytkownika\n");
							ok = Boolean.FALSE;
						}

						// Only a fully sent document is marked exported, storing the server id
						// with it; progress counts these documents only.
						if (ok) {
							LOG.info("Poprawnie odpisano dokument: " + document.getId() + "\n");
							dao.markExported(document.getId(), documentId);
							super.onProgressUpdate(++progress);
							LOG.info("Zwiększono licznik odpisanych dokumentów:" + progress + "\n");
						} else {
							LOG.info(ok + ", błąd podczas odpisywania dokumentu: " + document.getId() + "\n");
							// Returning here skips the remaining documents, while the ones already
							// marked stay exported.
							return ok;
						}
					}
				} catch (IOException e) {
					// An IOException from any post ends the whole run, leaving the current and
					// later documents unexported.
					ok = Boolean.FALSE;
					message = context.getString(R.string.transmisja_info_text_err);
				}
				return ok;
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

		// Any exception from starting the task is shown as a transmission error instead of
		// reaching the caller.
		try {
			task.execute();
		} catch (Exception e) {
			AppUtils.showMessage(context, context.getString(R.string.transmisja_info_title),
					String.format(context.getString(R.string.transmisja_info_text_err)));
		}
	}
}
