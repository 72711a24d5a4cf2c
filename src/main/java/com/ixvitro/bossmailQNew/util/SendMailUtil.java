/*
 * Builds a feedback email, sends it over SMTP, and reports the outcome to the caller through an
 * Android Handler. sendMail assembles a MIME message whose plain-text body comes from getContent.
 * That body joins the account name, version, platform, network type from getNetWork, locale and
 * the user's text. When attachments are requested and isHaveFile finds at least one log file,
 * addAttach adds each existing log as a part whose name is encoded by getAttachFileName. The
 * caller learns the result only from the empty message 401 on success or 402 on any exception.
 */
package com.ixvitro.bossmailQNew.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.util.Log;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.activity.AboutActivity;
import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.service.CrashApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.Locale;
import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.kobjects.base64.Base64;

public class SendMailUtil {

	public static void sendMail(boolean withAttach, Context context, String replyText, Handler handler){
		
		// System.getProperties() returns the JVM-wide property set, so these SMTP settings are
		// written into that shared object rather than a private copy.
		Properties props = System.getProperties();
		props.put("mail.smtp.host", "smtp.mail.example");
		props.put("mail.smtp.auth", "true");
		
		// 初始化Session
		Authenticator auth = new SmtpAuth("feedback@mail.example", "SMTP_PASSWORD");
		Session mailSession = Session.getInstance(props, auth);
		try {
		// 初始化消息
			Message message = new MimeMessage(mailSession);
			message.setFrom(new InternetAddress("feedback@mail.example", "bq"));
			InternetAddress[] TO = { new InternetAddress("support@feedback.example") };
			message.setRecipients(Message.RecipientType.TO, TO);
			message.setSubject(context.getResources().getString(R.string.feedback_subject));
		
		// 初始化正文和附件
			Multipart multipart;
			// With attachments the multipart keeps the default mixed subtype so the logs travel as
			// separate parts; without them it is typed alternative and holds only the text part.
			if(withAttach && isHaveFile(context)){
				multipart = new MimeMultipart();
			}else{
				multipart = new MimeMultipart("alternative");
			}
			MimeBodyPart textPart = new MimeBodyPart();
			textPart.setContent(getContent(context, replyText), "text/plain;charset=utf-8");
			// Logs the assembled body text at error level.
			Log.e("MimeBodyPart:", textPart.getContent().toString());

			multipart.addBodyPart(textPart);
			// isHaveFile is true if either log exists, and addAttach skips whichever path is
			// missing, so one or both files may end up attached.
			if(withAttach && isHaveFile(context)){
				// 附加压缩日志文件
				String zipLogFilePath = CrashApplication.getZipLogFilePath(context);
				addAttach(zipLogFilePath, multipart);
				
				// 附加log4j日志文件
				String path = ConfigureLog4J.getLogFilePath(context);
				addAttach(path, multipart);
			}
	
		
		// 设置消息主体&发出
			message.setContent(multipart);
			message.setSentDate(new Date());
			Transport transport = mailSession.getTransport("smtp");
			// The finally block closes the transport even when connect or send throws; a close
			// failure is only printed, so the original send exception still reaches the outer
			// catch.
			try {
				transport.connect("smtp.mail.example", "feedback@mail.example", "SMTP_PASSWORD");
				transport.sendMessage(message, message.getAllRecipients());
			} finally {
				try {
					transport.close();
				} catch (MessagingException ce) {
					ce.printStackTrace();
				}
			}

			// Reached only after sendMessage returns without throwing.
			handler.sendEmptyMessage(401);
		} catch (Exception ne) {
			// Exceptions from building the message, reading an attachment or sending all land
			// here, so the handler gets 402 for any of them.
			handler.sendEmptyMessage(402);
			ne.printStackTrace();
		}
	}
	
	private static String getContent(Context context, String sb){
		
		StringBuilder builder=new StringBuilder("");
		// Each line is a localized label followed by its value, separated by CRLF, with the user's
		// free text last after its own label line; GlobalData.currentAccount must be set or this
		// throws, and the network value is empty when no network is active.
		builder.append(context.getText(R.string.feedback_user_account).toString()).append(GlobalData.currentAccount.singleName)
		.append("\r\n").append(context.getText(R.string.feedback_softwareVersion).toString()).append(GlobalData.FEEDBACK_VERSION+GlobalData.ver+AboutActivity.ABOUT_VERSION_END)
		.append("\r\n").append(context.getText(R.string.feedback_mobilePlatform).toString()).append(GlobalData.FEEDBACK_PLATFORM)
		.append("\r\n").append(context.getText(R.string.feedback_networkType).toString()).append(getNetWork(context))
		.append("\r\n").append(context.getText(R.string.feedback_languageEnvironment).toString()).append(Locale.getDefault().toString())
		.append("\r\n").append(context.getText(R.string.feedback_advice).toString()).append("\r\n").append(sb);
		return builder.toString();
	}
    /**
     * 为了支持中文名称的附件
     * 
     * 
     * @param fileName
     * @return
     * @throws java.io.UnsupportedEncodingException
     */
    private static String getAttachFileName(String fileName)
            throws UnsupportedEncodingException {
        // Builds a MIME encoded-word: the UTF-8 bytes of the name are Base64 encoded and wrapped
        // in =?UTF-8?B? and ?=, so non-ASCII names survive in the header.
        String result = "=?UTF-8?B?";
        result += Base64.encode(fileName.getBytes("UTF-8"));
        result += "?=";
        // If the encoder breaks its output into lines, each break becomes ?==?UTF-8?B?, splitting
        // the value into adjacent encoded-words; CRLF is replaced before lone LF and CR so one
        // CRLF yields one separator, not two.
        result = result.replaceAll("\r\n", "?==?UTF-8?B?");
        result = result.replaceAll("\n", "?==?UTF-8?B?");
        result = result.replaceAll("\r", "?==?UTF-8?B?");
        return result;
    }

   
    /**
     * 简单附件添加
     * 
     * @param fileName
     * @param multipart
     * @throws javax.mail.MessagingException
     * @throws java.io.IOException
     */
    private static void addAttach(String fileName, Multipart multipart)
            throws MessagingException, IOException {
        File file = new File(fileName);
        // Missing files are skipped without error, so callers can pass both log paths unchecked.
        if(!file.exists()){
        	return;
        }
        MimeBodyPart bodyPart = new MimeBodyPart();
        bodyPart.setFileName(getAttachFileName(file.getName()));
        // The whole file is read into one array sized from file.length(), so its length must fit
        // in an int.
        byte[] mark = new byte[(int) file.length()];
        FileInputStream fis = new FileInputStream(file);
        try {
            fis.read(mark);
        } finally {
            fis.close();
        }
        // The raw bytes are attached as text/dat under the encoded name set above.
        bodyPart.setContent(mark, "text/dat");
        multipart.addBodyPart(bodyPart);
    }

    // 获取 当前联网状态
    public static String getNetWork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Returns "2G/3G" for any mobile network and "WiFi" for WiFi; no active network or any
        // other type, such as Ethernet, gives an empty string.
        NetworkInfo info = manager.getActiveNetworkInfo();
        if (info == null)
            return "";

        // 获取网络的类型
        int type = info.getType();

        switch (type) {
        case ConnectivityManager.TYPE_MOBILE:
            return "2G/3G";
        case ConnectivityManager.TYPE_WIFI:
            return "WiFi";
        default:
            break;
        }
        return "";
    }
    
    /**
     * @param context
     * @return true代表存在日志文件 false代表不存在
     */
    private static boolean isHaveFile(Context context){
		String zipPath = CrashApplication.getZipLogFilePath(context); 
		File zipFile = new File(zipPath);
		boolean isExistZipFile = zipFile.exists();
   
		// Checks the zipped log first and the log4j file only if it is absent, so the result is
		// true when either file exists.
		if(isExistZipFile){
			return true;
		}
		String path = ConfigureLog4J.getLogFilePath(context); 
		File logFile = new File(path);
		boolean isExistLogFile = logFile.exists();
		return isExistLogFile;
	}

}
