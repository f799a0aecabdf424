/*
 * Stores and resolves which camera the current user has assigned to the front and rear positions.
 * Assignments live in the dictionary table under the key position + "-" + userid; they are read
 * through DictDataDao.getValue and written through DictDataDao.saveOrUpdate. Camera objects come
 * from ObdEntity's camera map and its position-ordered list. Every lookup first fetches the user
 * from UserDao, so with no user the configured IDs read as null and writes are skipped.
 * hasCameraSettingChanged compares the stored IDs against the first cameras of the ordered list.
 */
package com.belroria.carinternet.dao;

import android.util.Log;

import com.belroria.carinternet.entity.CarCamera;
import com.belroria.carinternet.entity.DictData;
import com.belroria.carinternet.entity.ObdEntity;
import com.belroria.carinternet.entity.User;
import com.belroria.carinternet.mrocker.util.StringUtil;
import com.belroria.carinternet.utils.DateUtil;
import com.belroria.carinternet.utils.MyLog;
import com.belroria.carinternet.utils.StringUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CarCameraDao {

    private static final String TAG = "CarCameraDao";


    /**
     * 获取所有的摄像头配置
     */
    public static Map<String, String> getAllCameraConfig() {
        // Both keys are always present; a value is null when no user is logged in or nothing is
        // stored.
        Map<String, String> map = new HashMap<>();
        map.put("FRONT-CAMERA-ID", getCameraIdDictValue("FRONT-CAMERA-ID"));
        map.put("REAR-CAMERA-ID", getCameraIdDictValue("REAR-CAMERA-ID"));
        return map;
    }

    public static String getFrontCarCameraId() {
        // Builds the map twice, so each call runs the dictionary lookups twice; a missing ID
        // becomes the empty string, so callers can compare with equals.
        return getAllCameraConfig().get("FRONT-CAMERA-ID") != null ? getAllCameraConfig().get("FRONT-CAMERA-ID") : "";
    }

    public static String getRearCarCameraId() {
        return getAllCameraConfig().get("REAR-CAMERA-ID") != null ? getAllCameraConfig().get("REAR-CAMERA-ID") : "";
    }

    /**
     * 判断摄像头的位置是否设置
     */
    public static boolean hasConfigPosition() {
        String CameraFrontID = getCameraIdDictValue("FRONT-CAMERA-ID");
        String CameraRearID = getCameraIdDictValue("REAR-CAMERA-ID");
        // True when at least one of the two positions holds a valid ID.
        return StringUtils.isValid(CameraFrontID) || StringUtils.isValid(CameraRearID);
    }

    public static boolean hasCameraSettingChanged() {
        // Having nothing configured counts as a change.
        if (!hasConfigPosition()) {
            MyLog.d(TAG, "hasConfigPosition()" + hasConfigPosition());
            return true;
        }

        List<CarCamera> mCarCameras = ObdEntity.getCameraOrderPosition();
        if (mCarCameras != null && mCarCameras.size() > 0) {
            // Only indexes 0 and 1 can return true: index 0 must match the front ID and index 1
            // the rear ID, while index 2 and null IDs never trigger a change. E.g. cameras [A, B]
            // with front A and rear C return true at index 1; a null or empty list returns false.
            for (int i = 0; i < mCarCameras.size() && i < 3; i++) {
                String camId = mCarCameras.get(i).cameraId;
                if (camId != null) {
                    MyLog.d(TAG, "i:" + i + "  camId:" + camId + "  getRearCarCameraId:" + getRearCarCameraId() + "  getFrontCarCameraId:" + getFrontCarCameraId());
                    if (!camId.equals(getFrontCarCameraId()) && i == 0) {
                        return true;
                    } else if (i != 1 || camId.equals(getRearCarCameraId())) {

                    } else {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * 获取前方摄像头
     */
    public static CarCamera getFrontCarCamera() {
        return getCamera("FRONT-CAMERA-ID");
    }

    /**
     * 获取后方摄像头
     */
    public static CarCamera getRearCarCamera() {
        return getCamera("REAR-CAMERA-ID");
    }

    /**
     * @param position 摄像头位置
     */
    private static CarCamera getCamera(String position) {
        String cameraID = getCameraIdDictValue(position);
        // An empty stored ID gives null without touching the camera map; otherwise the result is
        // whatever the map holds for that ID.
        return StringUtil.isEmpty(cameraID) ? null : ObdEntity.getCarCameraMap().get(cameraID);
    }

    /**
     * 获取用户摄像头在字典表中的ID值
     */
    private static String getCameraIdDictValue(String position) {
        User user = UserDao.getUser();
        // The dictionary key is the position name plus "-" plus the user id, e.g.
        // FRONT-CAMERA-ID-42 for user 42.
        return user == null || StringUtils.isEmpty(position) ? null : DictDataDao.getValue(position + "-" + user.userid);
    }

    /**
     * 如果未配置摄像头，则获取第一个摄像头
     */
    public static CarCamera getDefaultCamera() {
        List<CarCamera> cameraList = ObdEntity.getCameraOrderPosition();
        // Returns the first camera in position order, or null when the list is null or empty.
        return cameraList == null || cameraList.size() == 0 ? null : cameraList.get(0);
    }

    public static List<CarCamera> getCarCameraList() {
        return ObdEntity.getCameraOrderPosition();
    }

    /**
     * 配置位置
     *
     * @param position 摄像头位置
     */
    private static void settingCarCameraPosition(String position, String cameraId) {
        // Only the position is checked here; cameraId is stored as given.
        if (StringUtils.isEmpty(position)) {
            Log.w(TAG, "Setting CarCamera Position Error! Para Position or CameraId is null!");
            return;
        }

        User user = UserDao.getUser();

        if (user == null) {
            Log.w(TAG, "Setting CarCamera Position Error! User is null!");
            return;
        }

        DictData dictData = new DictData();

        dictData.dictKey = position + "-" + user.userid;
        dictData.dictValue = cameraId;

        long now = DateUtil.getNowTime();
        // saveOrUpdate sets its own timestamps: it keeps the createDate of an existing row and
        // refreshes updateDate, and on insert it sets both to its own now.
        dictData.createDate = now;
        dictData.updateDate = now;

        DictDataDao.saveOrUpdate(dictData);

    }

    /**
     * 配置前方摄像头
     */
    public static void configFrontCamera(String cameraId) {
        settingCarCameraPosition("FRONT-CAMERA-ID", cameraId);
    }

    /**
     * 配置后方摄像头
     */
    public static void configRearCamera(String cameraId) {
        settingCarCameraPosition("REAR-CAMERA-ID", cameraId);
    }


    public static CarCamera getCarCamera(String cameraID) {
        return ObdEntity.getCarCameraMap().get(cameraID);
    }

    public static List<CarCamera> getAll() {
        return ObdEntity.getCameraOrderPosition();
    }

    public static int getCount() {
        // Counts every camera known to ObdEntity, not only the configured ones.
        return ObdEntity.getCarCameraMap().size();
    }

    /**
     * Returns the number of positions holding a valid ID, so 0, 1 or 2.
     */
    public static int getConfigCount() {
        Map<String, String> allCameraConfig = CarCameraDao.getAllCameraConfig();
        Set<String> cameraPositionSets = allCameraConfig.keySet();

        int count = 0;
        for (String cameraPosition : cameraPositionSets) {
            String cameraID = allCameraConfig.get(cameraPosition);
            if (StringUtils.isValid(cameraID))
                count++;
        }
        return count;
    }
}
