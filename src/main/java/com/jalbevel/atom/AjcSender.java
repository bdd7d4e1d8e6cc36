/*
 * Reports a completed reward to the reward server. send builds the body with buildPayload, which
 * encrypts the reward id and install time with Consts.dataKey and adds the app id in front.
 * sendAjc then posts it, parses the reply as key/value pairs and retries only on I/O errors. Any
 * failure ends as an exception thrown back to the caller of send.
 */
package com.jalbevel.atom;

import com.jalbevel.crypto.AesCipher;
import com.jalbevel.util.HttpPostClient;
import com.jalbevel.util.QueryParser;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

class AjcSender {

    private final String tag = getClass().getName();
    
    AjcSender() {
        Logger.debug(tag, "AJCSender instance is created.");
    }

    /**
     * Loops until the server answers with the success code. An I/O failure is retried with growing
     * pauses, while any other failure leaves the loop at once.
     */
    private void sendAjc(String payload) throws Exception {
        Logger.debug(tag,"sendAJC() method is called.");

        int retryCount = 0;

        while (true) {
            try {
                HttpPostClient httpClient = new HttpPostClient();

                String response = httpClient.post("http://reward-server.example:6703/imapp/cmplRewardInfo.rap", payload);
                response = response.replaceAll("\r", "");
                response = response.replaceAll("\n", "");

                Map<String, String> result = QueryParser.parse(response);
                String responseCodeStr = result.get("response_code");
                String responseMsg = result.get("response_msg");

                Logger.info(tag,"Server response code : "+ responseCodeStr);
                if (Consts.ResultCode.fromCode(responseCodeStr) == Consts.ResultCode.SUCCESS) {
                    Logger.info(tag,"AJC completed successfully.");
                } else {
                    Logger.info(tag,"AJC failed.");
                    // This exception is not an IOException, so a non-success reply is never
                    // retried and propagates out of sendAjc directly.
                    throw new Exception("AJC failed. response code : " + responseCodeStr + ", " + responseMsg);
                }

                break;
            } catch (IOException e) {
                Logger.error(tag, "IOException occured while send ajc to server.");
                retryCount ++;
                // Worked schedule: failures one to four sleep 1 s, 3 s, 5 s and 120 s before the
                // next try. The fifth failure makes retryCount 5 and throws, so there are at most
                // five attempts in all.
                if (retryCount > 4) {
                    Logger.error(tag, "Atom is three retries. but failed to send ajc to server.");
                    throw new Exception(e);
                }

                if (retryCount == 1) {
                    Thread.sleep(1000l);
                } else if (retryCount == 2) {
                    Thread.sleep(3000l);
                } else if (retryCount == 3) {
                    Thread.sleep(5000l);
                } else if (retryCount == 4) {
                    Thread.sleep(120000l);
                }
            }
        }
    }

    /**
     * Builds "rid=<reward id>&installed_time=<millis>" and encrypts it with AesCipher and
     * Consts.dataKey. It then wraps the result as "aid=<Consts.appId>&data=<ciphertext>", so only
     * the app id is left unencrypted.
     */
    private String buildPayload(RewardApp rewardApp) throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {

        String rewardId     = rewardApp.getRewardId();

        long installedTime = rewardApp.getInstalledTime();

        // query string build
        StringBuffer query = new StringBuffer();

        query.append("rid").append("=").append(rewardId).append("&");
        query.append("installed_time").append("=").append(installedTime);

        // data key(암호화 key)를 이용해 query 를 암호화
        String encryptedQuery = AesCipher.encrypt(query.toString(), Consts.dataKey);

        // send data build
        StringBuffer sendData = new StringBuffer();
        sendData.append("aid").append("=").append(Consts.appId).append("&");
        sendData.append("data").append("=").append(encryptedQuery);

        return sendData.toString();
    }

    /**
     * Logs and rethrows every exception unchanged, so callers see both crypto failures and send
     * failures.
     */
    public void send(RewardApp rewardApp) throws Exception {
        Logger.debug(tag,"call() method is called.");
        try {
            String payload = buildPayload(rewardApp);
            sendAjc(payload);
        } catch (Exception e) {
            Logger.info(tag, "Exceptin occured while send ajc to server.", e);
            throw e;
        }
    }
}
