/*
 * Models one chat message stored in table t_im_message and builds it from two JSON shapes: a
 * pushed envelope with "msg", "user" and "time" objects (fromJson, fromJsonForDB) and a flat
 * history item (fromJsonPro). Both parsers end in getClassify, which stamps the dates and, for
 * audio, decodes the Base64 content into a file whose path replaces the content. The static
 * userinfo map is shared by all messages; IMessageProtocol replaces it on each successful history
 * load, and both parsers use it to override sender name and avatar. Parsing a claims message with
 * content also updates the stored claims record.
 */
package com.belroria.insuranceclaims.entity;

import android.os.Environment;

import com.belroria.carinternet.Deeper;
import com.belroria.carinternet.annotation.Column;
import com.belroria.carinternet.annotation.Table;
import com.belroria.carinternet.dao.UserDao;
import com.belroria.carinternet.entity.BaseEntity;
import com.belroria.carinternet.entity.User;
import com.belroria.carinternet.utils.DateUtil;
import com.belroria.carinternet.utils.FileUtils;
import com.belroria.carinternet.utils.MyLog;
import com.belroria.carinternet.utils.NumberUtil;
import com.belroria.carinternet.utils.StringUtils;
import com.belroria.insurance.entity.PictureTypeEntity;
import com.belroria.insuranceclaims.dao.ClamisDao;
import com.belroria.insuranceclaims.utils.Base64Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONObject;

@Table("t_im_message")
public class IMessageEntity extends BaseEntity {

    public static final String TAG = "IMessageEntity";

    /**
     * Codes for messageType; fromJsonForDB treats every value above 2 (maintenance and claims) as
     * a system message.
     */
    public static final int MESSAGE_TYPE_PHOTO = 0;
    public static final int MESSAGE_TYPE_AUDIO = 1;
    public static final int MESSAGE_TYPE_TXT = 2;
    public static final int MESSAGE_TYPE_MAINTENANCE = 3;  //维修
    public static final int MESSAGE_TYPE_CLAIMS = 4;  //理赔

    /**
     * Codes for status; fromJsonForDB takes the status from the message except for types above 2,
     * while fromJsonPro always uses STATUS_INIT.
     */
    public static final int STATUS_INIT = 0;
    public static final int STATUS_READ = 1;
    public static final int STATUS_FAIL = 2;
    public static final int STATUS_IMAGE_UPLOADING = 3;


    public static String curReadID = "";

    public static String customerName = "自驾宝理赔专员";
    public static String customerHead = "";
    /**
     * Keyed by sender id, each value holding "name" and "head"; an entry here wins over the sender
     * fields sent with the message.
     */
    public static JSONObject userinfo = new JSONObject();

    @Column
    public String fromId = "";
    @Column
    public String fromName = "";
    @Column
    public String fromHeadImg = "";
    @Column
    public String roomId;
    @Column
    public String timestamp;
    @Column
    public int type;
    @Column
    public int messageType;
    @Column
    public String content;
    @Column
    public String messageId;
    @Column
    public int audioTime;
    @Column
    public int imageType;
    @Column
    public String imageUrl;
    @Column
    public String imageLocalPath;
    @Column
    public float imageScale;
    @Column
    public int status  = 0;
    @Column
    public boolean isPlaying = false;

    /**
     * Returns null when the string is not valid JSON, when the envelope has no "msg" object, or
     * when any step throws, since every exception is logged and swallowed here.
     */
    public static IMessageEntity fromJson(String jsonMsg, String roomId) {
        IMessageEntity entity=null;
        try {
            MyLog.d(TAG, "jsonMsg:" + jsonMsg);
            JSONObject jsonObject = new JSONObject(jsonMsg);
            entity=fromJsonForDB(jsonObject, roomId);
        } catch (Exception e) {
            MyLog.e(TAG, "Make JSONObject Exception!", e);
        }
        return entity;
    }

    private static IMessageEntity fromJsonForDB(JSONObject jsonObject, String roomId) {

        if (jsonObject != null) {
            JSONObject msg = jsonObject.optJSONObject("msg");
            JSONObject user = jsonObject.optJSONObject("user");
            if (msg != null) {
                MyLog.d(TAG, "msg:" + msg.toString());
                IMessageEntity newEntity = new IMessageEntity();

                // With no "user" object the message is credited to the locally logged-in user; if
                // there is none, fromId and fromName keep their empty defaults.
                if (user == null) {
                    User userInfo = UserDao.getUser();
                    if (userInfo != null) {
                        newEntity.fromId = userInfo.userid + "";
                        newEntity.fromName = userInfo.username;
                    }
                } else {
                    newEntity.fromId = user.optString("id");
                    newEntity.fromName = user.optString("name");
                    newEntity.fromHeadImg = user.optString("hImg");
                    if (userinfo.optJSONObject(newEntity.fromId) != null) {
                        newEntity.fromName = userinfo.optJSONObject(newEntity.fromId).optString("name");
                        newEntity.fromHeadImg = userinfo.optJSONObject(newEntity.fromId).optString("head");
                    }
                }
                newEntity.roomId = roomId;
                newEntity.timestamp = jsonObject.optString("time");
                newEntity.messageType = msg.optInt("type");
                newEntity.messageId = msg.optString("msgid");
                newEntity.audioTime = msg.optInt("len");
                newEntity.status = msg.optInt("status",0);
                // Trimmed before getClassify uses it, so for audio this is the Base64 payload
                // without surrounding whitespace.
                String content = msg.optString("content").trim();
                newEntity.imageLocalPath = msg.optString("image");
                // Maintenance and claims messages get fromId "-1" and STATUS_INIT, overwriting the
                // sender and status set above.
                if (newEntity.messageType > 2) {
                    newEntity.fromId = "-1";
                    newEntity.status = STATUS_INIT;
                    // Side effect during parsing: when StringUtils.isValid accepts the content,
                    // the stored claims record is set to status 4 and its money to this content.
                    if(newEntity.messageType == MESSAGE_TYPE_CLAIMS && StringUtils.isValid(content)){
                        ClaimsEntity claimsEntity = ClamisDao.getClaimsEntity();
                        claimsEntity.setStatus(4);
                        claimsEntity.setMoney(content);
                        ClamisDao.setClaimsEntity(claimsEntity);
                    }
                }
                // Without an "ext" object imageType keeps its default 0.
                if (msg.optJSONObject("ext") != null) {
                    newEntity.imageType = msg.optJSONObject("ext").optInt("rt");
                }
                newEntity = getClassify(newEntity, content);
                return newEntity;
            }
        }
        return null;
    }

    /**
     * Reads the flat item used in history lists: sender from "from", image type from "rt", and
     * status always STATUS_INIT; any exception is logged and null returned.
     */
    public static IMessageEntity fromJsonPro(JSONObject jsonMsg, String roomId) {
        try {
            if (jsonMsg != null) {
                IMessageEntity newEntity = new IMessageEntity();
                newEntity.roomId = roomId;
                newEntity.timestamp = jsonMsg.optString("time");
                newEntity.fromId = jsonMsg.optString("from");
                if (userinfo.optJSONObject(newEntity.fromId) != null) {
                    newEntity.fromName = userinfo.optJSONObject(newEntity.fromId).optString("name");
                    newEntity.fromHeadImg = userinfo.optJSONObject(newEntity.fromId).optString("head");
                }
                newEntity.messageType = jsonMsg.optInt("type");
                String content = jsonMsg.optString("content").trim();
                newEntity.messageId = jsonMsg.optString("msgid");
                newEntity.audioTime = jsonMsg.optInt("len");
                newEntity.imageType = jsonMsg.optInt("rt");
                newEntity.imageLocalPath = jsonMsg.optString("image");
                newEntity.status = STATUS_INIT;

                newEntity = getClassify(newEntity, content);
                return newEntity;
            }
        } catch (Exception e) {
            MyLog.e(TAG, "Make JSONObject Exception!", e);
        }
        return null;
    }

    /**
     * Create and update dates get the same current time, which for audio also becomes the file
     * name. Audio content becomes the saved file path, or null when the path check or the save
     * fails; every other type keeps the content as given.
     */
    public static IMessageEntity getClassify(IMessageEntity ientity, String content) {
        long creatDate = DateUtil.getNowTime();
        ientity.createDate = creatDate;
        ientity.updateDate = creatDate;
        switch (ientity.messageType) {
            case IMessageEntity.MESSAGE_TYPE_AUDIO:
                // audio content arrives Base64-encoded; store it as a file and keep the path
                String downloadDir = Deeper.context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).toString();
                // fromId is appended to the path, so the canonical check rejects an id such as
                // "../x" that resolves outside .chatAudio; an id like "12" yields .chatAudio/12
                // and passes.
                File audioRoot = new File(downloadDir + "/report/" + ".chatAudio");
                String file = downloadDir + "/report/"+".chatAudio/"+ientity.fromId;
                String audioPath = null;
                if (isInsideFolder(audioRoot, new File(file))) {
                    audioPath = saveAudioFileToLocal(content, file, "" + creatDate);
                }
                ientity.content = audioPath;
                break;
            default:
                ientity.content = content;
                break;
        }
        return ientity;
    }

    /**
     * True when target is base itself or lies below it; appending the separator keeps a sibling
     * such as ".chatAudioX" from matching by prefix. An IOException while resolving gives false.
     */
    private static boolean isInsideFolder(File base, File target) {
        try {
            String basePath = base.getCanonicalPath();
            String targetPath = target.getCanonicalPath();
            return targetPath.equals(basePath) || targetPath.startsWith(basePath + File.separator);
        } catch (IOException e) {
            MyLog.e(TAG, "Resolve audio folder Exception!", e);
            return false;
        }
    }

    /**
     * Synchronized so two saves cannot interleave on the same file. Creates the folder if needed,
     * replaces any file of the same name, writes the decoded bytes and returns the absolute path;
     * any exception, including a decode failure, gives null.
     */
    public static synchronized String saveAudioFileToLocal(String audioStr, String filepath, String fileName) {
        String audioFilePath;
        FileOutputStream fos = null;
        try {
            if (!FileUtils.isExist(filepath)) {
                FileUtils.makeDir(filepath);
            }
            audioFilePath = filepath + "/" + fileName;
            File file = new File(audioFilePath);
            if (FileUtils.isExist(audioFilePath)) {
                file.delete();
            }
            file.createNewFile();
            byte[] data = Base64Util.decode(audioStr);
            fos = new FileOutputStream(file);
            fos.write(data);
            fos.close();
            return file.getAbsolutePath();
        } catch (Exception e) {
            MyLog.e(TAG, "Save audio file to local Exception!", e);
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ignored) {
                }
            }
        }
        return null;
    }

    public boolean isPlaying() {
        return isPlaying;
    }

    public void setIsPlaying(boolean isPlaying) {
        this.isPlaying = isPlaying;
    }

    public String getTimestamp() {
        return timestamp;
    }

    /**
     * Gives 0 when StringUtils.isValid rejects messageId; otherwise parses it with 0 as the
     * fallback value.
     */
    public int getMessageId() {
        if (StringUtils.isValid(messageId))
            return NumberUtil.parseInt(messageId, 0);
        return 0;
    }

    /**
     * imageType must be a valid index into PictureTypeEntity.pic_type, or the array access throws.
     */
    public String getImageType() {
        return PictureTypeEntity.pic_type[imageType];
    }
}
