package com.weltero.tpc.preference;

import android.content.Intent;
import android.content.res.Resources;

import com.weltero.tpc.Application;
import com.weltero.tpc.R;
import com.weltero.tpc.net.Bar;
import com.weltero.tpc.net.tptransfer.answers.AnswerSearchV1;
import com.weltero.tpc.net.web.ServiceHelper;
import com.weltero.tpc.receivers.helper.HelperReceiver1;
import com.weltero.tpc.utils.Logger;
import com.weltero.tpc.utils.NetHelper;
import com.weltero.tpc.utils.StringUtils;
import com.weltero.tpc.view.ToastMaker;

import java.io.InputStream;
import java.io.Serializable;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * Загрузка и разбор ответов сервера TPCloud по стадиям в отдельном потоке.
 * 
 * Сначала запрашивается список файлов (m=hello), в ответ на который приходит transactionId. Этот transactionId используется во всех последующих
 * запросах m=get вместе с udid, fileId и revisionId (все это приходит в XML-е).
 */
public class TPCloudXMLParser implements Runnable {
	public static final int CONNECTION_TIMEOUT = 30 * 1000;
	public static final String PARAM_TPCLOUD = "TPCloud";
	static public String INTENT_KEY_URL = "URL";
	static public String INTENT_KEY_TPCLOUD_TITLE = "TPCloudDialogTitle";
	static public String INTENT_KEY_TPCLOUD_TEXT = "TPCloudDialogText";
	private static String BASE_WORD = "BASE_WORD_PLACEHOLDER";

	public enum TPCloudStage implements Serializable {
		UndefinedStage(0), // задачи нет или кончилась
		FilesStage(1), // Скачиваем список файлов
		SettingsStage(2), // Скачиваем настройки
		TP4Stage(3), // запускаем загрузку TP4
		FinalStage(4); // Уведомление пользователя об окончании сеанса
		private final int value;

		private TPCloudStage(int value) {
			this.value = value;
		}
	}

	private static TPCloudXMLParser instance = null; // Singleton
	public static boolean Destroyed = false;
	private Thread thread = null;

	private Config config = new Config();
	private String parameter = null;

	/**
	 * Команды парсера, допустимые к выполнению в текущий момент
	 */
	private class Config {
		private boolean destroy = false;
		private TPCloudStage stage = TPCloudStage.UndefinedStage;

		/**
		 * Очистить текущую команду, чтоб ничего не выполнялось
		 */
		public void clear() {
			stage = TPCloudStage.UndefinedStage;
		}

		/**
		 * Очистить и стадию и флаг остановки чтоб можно было продолжить оботу
		 */
		public void clearAll() {
			destroy = false;
			clear();
		}

		/**
		 * Задана ли команда для исполнения
		 */
		public boolean hasStage() {
			return stage != TPCloudStage.UndefinedStage;
		}

		/**
		 * Установить команду
		 */
		public void setStage(TPCloudStage stage) {
			this.stage = stage;
		}

		public TPCloudStage getStage() {
			return stage;
		}

		/**
		 * Не остановлен ли парсер
		 */
		public boolean isWork() {
			return !destroy;
		}

		/**
		 * Остановить парсер
		 */
		public void setDestroy() {
			destroy = true;
		}
	}

	TPCloudXMLHandler handler;

	private Resources resources;

	protected TPCloudXMLParser() {
		handler = new TPCloudXMLHandler();
		resources = Application.getContext().getResources();
		// Уборка пыли и запуск потока
		config.clearAll();
		thread = new Thread(this, TPCloudXMLParser.class.getSimpleName());
		thread.setPriority(Thread.MIN_PRIORITY);
		thread.start();

		// пауза, чтобы поток успел запуститься
		try {
			Thread.sleep(100);
		} catch (InterruptedException ignore) {
			Logger.d(ignore.toString());
		}
	}

	/**
	 * Метод доступа к созданному объекту
	 * 
	 * @param forWork
	 *          - если экземпляр еще не создан и true, создаем новый. Если false, то не создаем.
	 */
	public static TPCloudXMLParser getInstance(boolean forWork) {
		if ((instance == null) && forWork) {
			synchronized (TPCloudXMLParser.class) {
				if (instance == null) {
					instance = new TPCloudXMLParser();
				}
			}
		}
		return instance;
	}

	/**
	 * Останавливает объект и позволяет перезапуститься.
	 */
	public void destroy() {
		Logger.d("TPCloudXMLParser dispose");
		Destroyed = true;
		config.setDestroy();
		synchronized (this) {
			this.notify();
		}
		while (true) {
			try {
				thread.join(1000);
				break;
			} catch (InterruptedException ignore) {
				continue;
			}
		}
		thread = null;
		instance = null;
	}

	/**
	 * Запустить процесс с переданным параметром
	 */
	public void tpcloudRun(String parameter) {
		Logger.d("tpcloudRun parameter=" + parameter);
		this.parameter = parameter;
		// если стадия не была явно указана запускаем по умолчанию с самого начала
		if (!config.hasStage()) {
			tpcloudStartStage(TPCloudStage.FilesStage);
		}
	}

	/**
	 * Запускает задание с указанной стадии
	 * 
	 * @param stage
	 *          - с какой стадии запускать
	 */
	public void tpcloudStartStage(TPCloudStage stage) {
		Logger.d("tpcloudStartStage stage=" + stage);
		config.setStage(stage);
		synchronized (this) {
			this.notify();
		}
	}

	/**
	 * Возвращает текстовую строку нужную для аутентификации
	 */
	private String kwHello() {
		String kw = String.format("%s%d%s", AnswerSearchV1.getUdidString(), AnswerSearchV1.getDeviceID(), BASE_WORD);
		return StringUtils.md5(kw);
	}

	/**
	 * Возвращает текстовую строку нужную для аутентификации
	 */
	private String kwGet(String transaction_id, String file_id) {
		return StringUtils.md5(String.format("%s%s%s%s", AnswerSearchV1.getUdidString(), transaction_id, file_id, BASE_WORD));
	}

	/**
	 * Прогон для текущей стадии. Так как парсинг и отправка данных в 2 стадии сливается в одно действую, то метод лучше разбить по стадиям
	 */
	private void startCurrentStage() {
		Logger.d("stage=" + config.getStage());
		String URL;

		URL = ServiceHelper.getInstance().getUrl(R.string.tpcloud_url, R.string.tpcloud_url_path_live,
				R.string.tpcloud_url_path_beta, R.string.tpcloud_url_path_beta2);

		// обработчик параметров
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		String kw;
		String transactionId, fileId, revisionId;
		// Берем стадию и в соответствии с ней определяем какой данные нужно послать на сервер
		switch (config.getStage()) {
			case FinalStage:
				// ничего не запускаем, уведомляем и завершаем работу
				String msg = null;
				int flags = 0;
				if (handler != null) {
					if (handler.getFile(TPCloudStage.SettingsStage) != null) {
						flags = 1;
						msg = resources.getString(R.string.new_settings_applied);
					}
					if (handler.getFile(TPCloudStage.TP4Stage) != null) {
						flags += 2;
						if (msg != null)
							msg += "\n";
						else
							msg = "";
						msg += resources.getString(R.string.tpcloud_tp4_started);
					}
				}
				Application.getPrefs().readSaveTPCloudResult(flags);

				if (msg == null) {
					msg = resources.getString(R.string.tpcloud_no_changes);
				}
				Logger.i("FinalStage msg=" + msg);

				Intent intent = new Intent();
				intent.putExtra("ShowDialog", (byte) 2);
				intent.putExtra(INTENT_KEY_TPCLOUD_TITLE, resources.getString(R.string.tpcloud_update_complete));
				intent.putExtra(INTENT_KEY_TPCLOUD_TEXT, msg);
				intent.setAction("com.weltero.tpc.action.CHANGE_SETTINGS");
				Application.getContext().sendBroadcast(intent);
				config.setDestroy();
			return;

			case FilesStage:
				URL += "?m=hello";

				String udid = new String(AnswerSearchV1.getUdid());
				String deviceId = Integer.toString(AnswerSearchV1.getDeviceID());
				kw = kwHello();

				Logger.d("FilesStage URL: %s", URL);
				Logger.d("FilesStage udid: %s", udid);
				Logger.d("FilesStage deviceId: %s", deviceId);
				Logger.d("FilesStage checksum: %s", kw);
				Logger.d("FilesStage getData: %s", parameter);

				params.add(new BasicNameValuePair("udid", udid));
				params.add(new BasicNameValuePair("deviceId", deviceId));
				params.add(new BasicNameValuePair("checksum", kw));
				params.add(new BasicNameValuePair("getData", parameter));
				HelperReceiver1.receiveMessage(4, "TPCloudPinDialogProgress", 25, "DialogMsg", resources.getString(R.string.checking_server));
				break;

			case SettingsStage:
				if (handler == null) {
					config.setDestroy();
					return;
				}
				HelperReceiver1.receiveMessage(4, "TPCloudPinDialogProgress", 50, "DialogMsg", resources.getString(R.string.processing_tpcloud_settings));
				TPCloudXMLHandler.TPCloudFile file = handler.getFile(config.getStage());
				if (file == null) {
					// файл не найден значит далее TP4
					config.setStage(TPCloudStage.TP4Stage);
					return;
				}
				URL += "?m=get";

				udid = new String(AnswerSearchV1.getUdid());
				transactionId = handler.transaction_id;
				fileId = file.getId();
				revisionId = file.getRevision();
				kw = kwGet(handler.transaction_id, file.getId());

				Logger.d("SettingsStage URL: %s", URL);
				Logger.d("SettingsStage udid: %s", udid);
				Logger.d("SettingsStage transactionId: %s", transactionId);
				Logger.d("SettingsStage fileId: %s", fileId);
				Logger.d("SettingsStage revisionId: %s", revisionId);
				Logger.d("SettingsStage checksum: %s", kw);

				params.add(new BasicNameValuePair("udid", udid));
				params.add(new BasicNameValuePair("transactionId", transactionId));
				params.add(new BasicNameValuePair("fileId", fileId));
				params.add(new BasicNameValuePair("revisionId", revisionId));
				params.add(new BasicNameValuePair("checksum", kw));
			break;

			case TP4Stage:
				if (handler == null) {
					config.setDestroy();
					return;
				}
				Logger.d("TP4Stage 100");
				HelperReceiver1.receiveMessage(4, "TPCloudPinDialogProgress", 100, "DialogMsg", resources.getString(R.string.processing_tpcloud_tp4));
				file = handler.getFile(config.getStage());
				if (file == null) {
					// файл не найден значит далее конец
					config.setStage(TPCloudStage.FinalStage);
					return;
				}
				// Запуск загрузки с передачей данных
				intent = new Intent();
				intent.putExtra(INTENT_KEY_URL, URL + "?m=get");
				intent.putExtra("udid", new String(AnswerSearchV1.getUdid()));
				intent.putExtra("transactionId", handler.transaction_id);
				intent.putExtra("fileId", file.getId());
				intent.putExtra("revisionId", file.getRevision());
				intent.putExtra("checksum", kwGet(handler.transaction_id, file.getId()));
				intent.setAction("com.weltero.tpc.action.DOWNLOAD_TP4");
				intent.setPackage(Application.getContext().getPackageName());
				// процесс асинхронный, так что просто обнуляем стадию
				config.setStage(TPCloudStage.UndefinedStage);
				Application.getContext().sendBroadcast(intent);
				return; // все выходим, TP4 теперь крутится сам

			default:
				break;
		}

		HttpClient Client = null;
		try {
			HttpPost post_request = new HttpPost(URL);
			UrlEncodedFormEntity request_entity = new UrlEncodedFormEntity(params);
			post_request.setEntity(request_entity);

			// Определение конфигурации HTTP
			String userAgent = NetHelper.getHttpHeader();
			post_request.setHeader("User-Agent", userAgent);
			HttpParams my_httpParams = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(my_httpParams, CONNECTION_TIMEOUT);
			HttpConnectionParams.setSoTimeout(my_httpParams, CONNECTION_TIMEOUT);
			Client = new DefaultHttpClient(my_httpParams);

			HttpResponse response = null;
			String error = null;
			try {
				response = Client.execute(post_request);
			} catch (Exception e) {
				Logger.d(e.toString());
				error = e.getLocalizedMessage();
			}
			if (((error != null) || (response == null))	|| (response.getStatusLine().getStatusCode() != 200)) {
				if (error == null) {
					error = "TPCloud servers could not be reached.\nPlease ensure you have internet access available for your device";
				}
				if (response != null) {
					Header[] h = response.getHeaders("Message");
					if ((h != null) && (h.length > 0)) {
						error = h[0].getValue();
					}
				}
				HelperReceiver1.receiveMessage(6, "DialogMsgCode", 4, "DialogMsg", error, "DialogIcon", ToastMaker.ToastType.WARNING.toString());
				config.setDestroy();
				return;
			}
			Logger.d("size =" + response.getEntity().getContentLength());

			XMLReader reader;
			if (response.getStatusLine().getStatusCode() == 200) {
				try {
					reader = XMLReaderFactory.createXMLReader("org.xmlpull.v1.sax2.Driver");
				} catch (Exception e) {
					config.setDestroy();
					Logger.d(e.toString());
					return;
				}
				InputStream inStream = null;
				try {
					reader.setContentHandler(handler);
					InputSource inputSource = new InputSource();
					inStream = response.getEntity().getContent();
					inputSource.setByteStream(inStream);
					reader.parse(inputSource);
				} catch (Exception e) {
					config.setDestroy();
					Logger.d(e.toString());
					// The run ends here, so the dialog is told, as on a failed download.
					HelperReceiver1.receiveMessage(6, "DialogMsgCode", 4, "DialogMsg", "Can not download changes", "DialogIcon", ToastMaker.ToastType.WARNING.toString());
					return;
				} finally {
					if (inStream != null) {
						try {
							inStream.close();
						} catch (Exception ignore) {
							Logger.d(ignore.toString());
						}
					}
				}
			} else {
				if (config.getStage() == TPCloudStage.FilesStage) {
					config.setStage(TPCloudStage.FinalStage);
					return;
				} else {
					config.setDestroy();
					HelperReceiver1.receiveMessage(6, "DialogMsgCode", 4, "DialogMsg", "Can not download changes", "DialogIcon", ToastMaker.ToastType.WARNING.toString());
					return;
				}
			}
			try {
				switch (config.getStage()) {
					case FilesStage:
						Logger.d("files=" + handler.files);
						config.setStage(TPCloudStage.SettingsStage);
						return;

					case SettingsStage:
						Logger.d("dict=" + handler.dict);

						// закрытая часть настроек: расшифровываем и разбираем тем же обработчиком
						Logger.d("private=" + handler.dict.get("private"));
						if (handler.dict.containsKey("private")){
							String privatePath = (String) handler.dict.get("private");
							byte[] bytes = privatePath.getBytes();
							handler.dict.remove("private");

							int len = Bar.cppp(bytes);

							privatePath = new String(bytes);
							privatePath = privatePath.substring(0,len);
							privatePath = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><dict>"+privatePath+"</dict>";
							Logger.d("private="+privatePath);
							reader.parse(new InputSource(new StringReader(privatePath)));
							Logger.d("=====dict=" + handler.dict);
						}

						Profile.keysTPCloudToTpcCmd(handler.dict);
						Logger.d("keysTPCloudToTpcCmd="+handler.dict);
						// Обновляем настройки
						if (Application.getPrefs().setSettings(handler.dict)) {
							// уведомление пользователя об изменениях
							Intent intent = new Intent();
							intent.putExtra("ShowDialog", (byte) 1);
							intent.setAction("com.weltero.tpc.action.CHANGE_SETTINGS");
							Application.getContext().sendBroadcast(intent); // послыаем событие на уведомление пользователя
							HelperReceiver1.receiveMessage(4, "TPCloudPinDialogProgress", 75, "DialogMsg", resources.getString(R.string.settings_were_applied));
						}
						config.setStage(TPCloudStage.TP4Stage);
						return;

					default:
						config.setStage(TPCloudStage.UndefinedStage);
						return;
				}
			} catch (Exception e) {
				config.setDestroy();
				Logger.d(e.toString());
			}
		} catch (Exception e) { // Ошибка в построении запроса
			Logger.d(e.toString());
		} finally {
			if (Client != null) {
				Client.getConnectionManager().shutdown();
			}
		}
	}

	@Override
	public void run() {
		while (config.isWork()) {
			synchronized (this) {
				try {
					this.wait(1000);
				} catch (Exception e) { // the thread may have been interrupted
					Logger.d(e.toString());
				}
			}
			if (config.hasStage()) {
				try {
					startCurrentStage();
				} catch (Exception e) {
					Logger.d(e.toString());
				}
			}
		}
		synchronized (TPCloudXMLParser.class) {
			if (instance == this) {
				instance = null; // дабы не работали с мертвым экземпляром и вызвали getInstance что приведет к его созданию
			}
		}
	}
}
