/*
 * Tracks claim and chat pictures and their upload state. A row is found either by claim plate plus
 * creation time or by case id plus picture path, and a status below SUCCESS counts as not yet
 * uploaded. A static list caches the pending pictures of one plate: getPictureTypeEntityList fills
 * it from getFailList, setPictureTypeEntityListTem swaps in an outside list, and
 * getPictureTypeEntityListTem marks every cached entry FAIL. updateStatus upserts by plate and
 * time, and the insert helpers batch rows in one transaction, with insertChatPicList splitting a
 * multi-picture entity into rows.
 */
package com.belroria.insuranceclaims.dao;

import com.belroria.carinternet.dao.AbstractDao;
import com.belroria.carinternet.entity.BaseEntity;
import com.belroria.insurance.entity.PictureTypeEntity;
import com.belroria.insuranceclaims.entity.ClaimsEntity;

import java.util.ArrayList;
import java.util.List;

public class PictureTypeEntityDao extends AbstractDao {

    private static final String TAG = PictureTypeEntityDao.class.getSimpleName();
    /**
     * Static cache shared by all callers. Once filled, getPictureTypeEntityList returns it for the
     * plate it was first returned for until setPictureTypeEntityListTem replaces it; a list set
     * there belongs to the next plate asked for.
     */
    private static List<PictureTypeEntity> pictureTypeEntityList;
    /**
     * Plate the cached list was last returned for. The Tem setter clears it to null, so the next
     * lookup accepts the cached list for whatever plate is asked.
     */
    private static String pictureTypeEntityPlate;

    public static List<PictureTypeEntity> getPictureTypeEntityListTem() {
        // Requires a list to have been cached or set first. The status change happens in memory
        // only, with no database write.
        for (PictureTypeEntity pictureTypeEntity : pictureTypeEntityList) {
            pictureTypeEntity.setStatus(PictureTypeEntity.FAIL);
        }
        return pictureTypeEntityList;
    }

    public static void setPictureTypeEntityListTem(List<PictureTypeEntity> pictureTypeEntityList) {
        PictureTypeEntityDao.pictureTypeEntityList = pictureTypeEntityList;
        pictureTypeEntityPlate = null;
    }
    public static List<PictureTypeEntity> getPictureTypeEntityList(String plate) {
        // Reloads when nothing is cached or a different plate owns the cache. For example, with
        // the cache held for plate A, a call for B queries B's pending rows. After the Tem setter
        // the plate is null, so the set list is returned for B without a query.
        if (pictureTypeEntityList == null
                || (pictureTypeEntityPlate != null && !pictureTypeEntityPlate.equals(plate))) {
            pictureTypeEntityList = getFailList(plate);
        }
        pictureTypeEntityPlate = plate;
        return pictureTypeEntityList;
    }
    /**
     * 获取缓存的图片信息根据创建时间和车牌
     * @param creatTime
     * @param claimPlate
     * @return
     */
    public static PictureTypeEntity getPicByPlateAndPath(String creatTime, String claimPlate) {
        return getObject(PictureTypeEntity.class, "create_time=? and claim_plate=?",
                new String[]{creatTime, claimPlate}, null, null);
    }
    /**
     * 获取缓存的图片信息根据图片路径和Caseid
     * @param picPath
     * @param caseid
     * @return
     */
    public static PictureTypeEntity getPicByCasidAndPath(String picPath, int caseid) {
        return getObject(PictureTypeEntity.class, "pic_path=? and caseid=?",
                new String[]{picPath, caseid + ""}, null, null);
    }

    public static List<PictureTypeEntity> getFailList(String claimPlate) {
        // Pending rows of a plate: status below SUCCESS, a picture path present, and no case id
        // yet, meaning either null or 0.
        return getAll(PictureTypeEntity.class, false, "claim_plate=? and status<? and pic_path is not null and (caseid is null  or caseid = 0)",
                new String[]{claimPlate ,PictureTypeEntity.SUCCESS + ""}, null, null, null, null);
    }

    public static List<PictureTypeEntity> getFailListByCaseId(int caseid) {
        // Same status and path test, but selected by case id with no plate filter.
        return getAll(PictureTypeEntity.class, false, "caseid=? and status<? and pic_path is not null",
                new String[]{caseid + "" ,PictureTypeEntity.SUCCESS + ""}, null, null, null, null);

    }
    public static List<PictureTypeEntity> getSuccessListByCaseId(int caseid) {
        // Counterpart of getFailListByCaseId that keeps only rows whose status equals SUCCESS.
        return getAll(PictureTypeEntity.class, false, "caseid=? and status=? and pic_path is not null",
                new String[]{caseid + "" ,PictureTypeEntity.SUCCESS + ""}, null, null, null, null);

    }
    /**
     * 设置上传状态
     * @param pictureTypeEntity
     */
    public static void updateStatus(PictureTypeEntity pictureTypeEntity) {
        if (pictureTypeEntity != null && pictureTypeEntity.getClaimPlate() != null) {
            // Plate plus createTime identify the row. When one exists, its identity is copied onto
            // the argument so that update rewrites that row instead of adding a second one.
            PictureTypeEntity data = getPicByPlateAndPath(pictureTypeEntity.createTime, pictureTypeEntity.getClaimPlate());
            if (data == null) {
                insert(pictureTypeEntity);
            } else {
                pictureTypeEntity.identity = data.identity;
                update(pictureTypeEntity);
            }
        }
    }
    /**
     * 设置上传状态根据caseid和picPath
     * @param casid
     * @param picPath
     * @param status
     */
    public static void upStatusByCasidAndPath(int casid, String picPath, int status) {
        // Does nothing when no row matches the path and case id.
        PictureTypeEntity data = getPicByCasidAndPath(picPath, casid);
        if (data != null) {
            data.setStatus(status);
            update(data);
        }
    }

    public static void updatePicList(ClaimsEntity claimsEntity, List<PictureTypeEntity> pictureTypeEntityList) {
        for (PictureTypeEntity pictureTypeEntity : pictureTypeEntityList) {
            // Every picture takes the claim's plate before the upsert, because updateStatus skips
            // entities whose plate is null.
            pictureTypeEntity.setClaimPlate(claimsEntity.getPlate());
            updateStatus(pictureTypeEntity);
        }
    }
    public static void insertPCList(ClaimsEntity claimsEntity, List<PictureTypeEntity> pictureTypeEntityList) {
        List<BaseEntity> baseEntities = new ArrayList<>();
        for (PictureTypeEntity pictureTypeEntity : pictureTypeEntityList) {
            // A null claim leaves each picture's plate as it was; insertChatPicList passes null
            // for this reason.
            if (claimsEntity != null) {
                pictureTypeEntity.setClaimPlate(claimsEntity.getPlate());
            }
            baseEntities.add(pictureTypeEntity);
        }
        batchInsertByTransaction(baseEntities);
    }
    public static void insertChatPicList(PictureTypeEntity pictureTypeEntity) {
        List<PictureTypeEntity> pictureTypeEntityList = new ArrayList<>();
        // For example, an entity with three paths in getPicList yields three rows that share its
        // type, number, case id, creation time and status.
        for (String pic : pictureTypeEntity.getPicList()) {
            // One row per picture, each with its own path.
            PictureTypeEntity picEntity = new PictureTypeEntity(pictureTypeEntity.getDrawable(), pictureTypeEntity.type,
                    pictureTypeEntity.isSelect(), pictureTypeEntity.getNum(), pictureTypeEntity.caseid);
            picEntity.createTime = pictureTypeEntity.createTime;
            picEntity.status = pictureTypeEntity.status;
            picEntity.resetPic(pic);
            pictureTypeEntityList.add(picEntity);
        }
        insertPCList(null, pictureTypeEntityList);
    }
    public static void deletePicList(List<PictureTypeEntity> pictureTypeEntityList) {
        for (PictureTypeEntity pictureTypeEntity : pictureTypeEntityList) {
            // One delete call per entity, with no shared transaction here.
            delete(pictureTypeEntity);
        }
    }
}
