/*
 * Maps program beans into LiveDetailEntity objects. toLiveDetails and fromMoreDetails convert
 * MoreDetailBean lists one to one and differ only in where the info text comes from, getDetail or
 * getInfo. fromProgramBeans converts Episode lists but keeps only downloadable episodes.
 * fromOnAirDetail converts a single live program, using the play type the caller passes. Each list
 * method needs a non-null list and returns a new list, which is empty for empty input.
 */
package cn.calsavia.easyfm.utils;

import android.text.TextUtils;

import cn.calsavia.easyfm.entity.Episode;
import cn.calsavia.easyfm.entity.LiveDetailEntity;
import cn.calsavia.easyfm.entity.MoreDetailBean;
import cn.calsavia.easyfm.entity.OnAirDetailBean;

import java.util.ArrayList;
import java.util.List;

public class LiveDetailConverter {

    public static List<LiveDetailEntity> toLiveDetails(List<MoreDetailBean> moreDetailBeans) {
        List<LiveDetailEntity> liveDetailEntities = new ArrayList<>();
        for (int i = 0; i < moreDetailBeans.size(); i++) {
            LiveDetailEntity l = new LiveDetailEntity();
            l.setTitle(StringUtils.unescapeHtml(moreDetailBeans.get(i).getTitle()));
            l.setAlbumUrl(moreDetailBeans.get(i).getProgramUrl());
            // Play time stays unset when time is empty. Otherwise text already holding " | " is
            // kept whole, "00:00 - 00:00" collapses to the day alone, and anything else becomes
            // day plus time, e.g. day "D" and time "08:00 - 09:00" give "D | 08:00 - 09:00".
            if (!TextUtils.isEmpty(moreDetailBeans.get(i).getTime())) {
                if (moreDetailBeans.get(i).getTime().contains(" | ")) {
                    l.setPlayTime(moreDetailBeans.get(i).getTime());
                } else {
                    l.setPlayTime(TextUtils.isEmpty(moreDetailBeans.get(i).getTime()) || moreDetailBeans.get(i).getTime().equals("00:00 - 00:00") ?
                            moreDetailBeans.get(i).getDay() : moreDetailBeans.get(i).getDay() + " | " + moreDetailBeans.get(i).getTime());
                }
            }
            l.setRadioUrl(moreDetailBeans.get(i).getMediaUrl());
            // The entity's play id takes the bean's programId, while its programId takes baseId.
            l.setPlayId(moreDetailBeans.get(i).getProgramId());
            l.setCanDownload(moreDetailBeans.get(i).getCanDownload());
            l.setProgramId(moreDetailBeans.get(i).getBaseId());
            l.setType(moreDetailBeans.get(i).getProgramType());
            l.setInfo(moreDetailBeans.get(i).getDetail());
            l.setProgramTitle(moreDetailBeans.get(i).getProgramTitle());
            // hasDocument and hasSong are ints where only 1 counts as true.
            l.setHasDocument(moreDetailBeans.get(i).getHasDocument() == 1);
            l.setShowMusicRecognize(moreDetailBeans.get(i).getHasSong() == 1);
            // Hosts follows the play-time rule, except that an empty time also yields the day
            // alone instead of leaving the field unset, so here hosts holds the schedule string.
            if (!TextUtils.isEmpty(moreDetailBeans.get(i).getTime()) && moreDetailBeans.get(i).getTime().contains(" | ")) {
                l.setHosts(moreDetailBeans.get(i).getTime());
            } else {
                l.setHosts(TextUtils.isEmpty(moreDetailBeans.get(i).getTime()) || moreDetailBeans.get(i).getTime().equals("00:00 - 00:00") ?
                        moreDetailBeans.get(i).getDay() : moreDetailBeans.get(i).getDay() + " | " + moreDetailBeans.get(i).getTime());
            }
            l.setIsFavorate(moreDetailBeans.get(i).getIsFavorite());
            l.setFavorateId(moreDetailBeans.get(i).getFavoriteId());
            liveDetailEntities.add(l);
        }
        return liveDetailEntities;
    }

    public static List<LiveDetailEntity> fromProgramBeans(List<Episode> episodes) {
        List<LiveDetailEntity> entities = new ArrayList<>();
        for (int i = 0; i < episodes.size(); i++) {
            LiveDetailEntity l = new LiveDetailEntity();
            // Episodes whose canDownload is not 1 produce no entity, so the result can be shorter
            // than the input and indices need not line up.
            if (episodes.get(i).getCanDownload() == 1) {
                l.setTitle(StringUtils.unescapeHtml(episodes.get(i).getSubTitle()));
                l.setAlbumUrl(episodes.get(i).getPicUrl());
                l.setPlayTime(episodes.get(i).getShowTime());
                l.setRadioUrl(episodes.get(i).getMediaUrl());
                l.setPlayId(String.valueOf(episodes.get(i).getEpisodeID()));
                l.setCanDownload("1");
                l.setProgramTitle(episodes.get(i).getTitle());
                l.setProgramId(episodes.get(i).getProgramID());
                // Episode types go through StringUtils.getType, whereas MoreDetailBean types are
                // copied directly.
                l.setType(StringUtils.getType(episodes.get(i).getEpisodeType()));
                l.setInfo("");
                l.setHasDocument(episodes.get(i).getHasDocument()==1);
                // Hosts starts as the show date, and a non-empty show time then overrides it: a
                // time containing " | " is used whole, otherwise date and time are joined, e.g.
                // "D" and "10:00" give "D | 10:00".
                if (!TextUtils.isEmpty(episodes.get(i).getShowDate())) {
                    l.setHosts(episodes.get(i).getShowDate());
                }
                if (!TextUtils.isEmpty(episodes.get(i).getShowTime())) {
                    if (episodes.get(i).getShowTime().contains(" | ")) {
                        l.setHosts(episodes.get(i).getShowTime());
                    } else {
                        l.setHosts(String.format("%s | %s", episodes.get(i).getShowDate(), episodes.get(i).getShowTime()));
                    }
                }
                // Favourite fields are set to empty strings rather than left unset.
                l.setIsFavorate("");
                l.setFavorateId("");
                entities.add(l);
            }
        }
        return entities;

    }

    public static List<LiveDetailEntity> fromMoreDetails(List<MoreDetailBean> moreDetailBeans) {
        List<LiveDetailEntity> entities = new ArrayList<>();
        for (int i = 0; i < moreDetailBeans.size(); i++) {
            LiveDetailEntity l = new LiveDetailEntity();
            l.setTitle(StringUtils.unescapeHtml(moreDetailBeans.get(i).getTitle()));
            l.setAlbumUrl(moreDetailBeans.get(i).getProgramUrl());
            if (!TextUtils.isEmpty(moreDetailBeans.get(i).getTime())) {
                if (moreDetailBeans.get(i).getTime().contains(" | ")) {
                    l.setPlayTime(moreDetailBeans.get(i).getTime());
                } else {
                    l.setPlayTime(TextUtils.isEmpty(moreDetailBeans.get(i).getTime()) || moreDetailBeans.get(i).getTime().equals("00:00 - 00:00") ?
                            moreDetailBeans.get(i).getDay() : moreDetailBeans.get(i).getDay() + " | " + moreDetailBeans.get(i).getTime());
                }
            }
            l.setRadioUrl(moreDetailBeans.get(i).getMediaUrl());
            l.setPlayId(moreDetailBeans.get(i).getProgramId());
            l.setCanDownload(moreDetailBeans.get(i).getCanDownload());
            l.setProgramId(moreDetailBeans.get(i).getBaseId());
            l.setType(moreDetailBeans.get(i).getProgramType());
            l.setInfo(moreDetailBeans.get(i).getInfo());
            l.setProgramTitle(moreDetailBeans.get(i).getProgramTitle());
            l.setHasDocument(moreDetailBeans.get(i).getHasDocument() == 1);
            l.setShowMusicRecognize(moreDetailBeans.get(i).getHasSong() == 1);
            if (!TextUtils.isEmpty(moreDetailBeans.get(i).getTime()) && moreDetailBeans.get(i).getTime().contains(" | ")) {
                l.setHosts(moreDetailBeans.get(i).getTime());
            } else {
                l.setHosts(TextUtils.isEmpty(moreDetailBeans.get(i).getTime()) || moreDetailBeans.get(i).getTime().equals("00:00 - 00:00") ?
                        moreDetailBeans.get(i).getDay() : moreDetailBeans.get(i).getDay() + " | " + moreDetailBeans.get(i).getTime());
            }
            l.setIsFavorate(moreDetailBeans.get(i).getIsFavorite());
            l.setFavorateId(moreDetailBeans.get(i).getFavoriteId());
            entities.add(l);
        }
        return entities;
    }

    public static LiveDetailEntity fromOnAirDetail(OnAirDetailBean onAirDetailBean, String playType) {
        LiveDetailEntity l = new LiveDetailEntity();
        l.setTitle(StringUtils.unescapeHtml(StringUtils.unescapeHtml(StringUtils.unescapeHtml(onAirDetailBean.getTitle()))));
        l.setAlbumUrl(onAirDetailBean.getProgramUrl());
        // Play time is "start - stop", e.g. "08:00 - 09:00", and stays unset when the start is
        // empty.
        if (!TextUtils.isEmpty(onAirDetailBean.getStartTime())) {
            l.setPlayTime(onAirDetailBean.getStartTime() + " - " + onAirDetailBean.getStopTime());
        }
        l.setRadioUrl(onAirDetailBean.getMediaUrl());
        l.setRadioUrl2(onAirDetailBean.getMediaUrl2());
        l.setPlayId(onAirDetailBean.getId());
        l.setProgramId(onAirDetailBean.getProgramId());
        l.setHasDocument(onAirDetailBean.getHasDocument() == 1);
        l.setProgramTitle(onAirDetailBean.getProgramTitle());
        // The type comes from the caller's playType, not from the bean.
        l.setType(playType);
        l.setRadioUrl2(onAirDetailBean.getMediaUrl2());
        l.setShowMusicRecognize(onAirDetailBean.getHasSong() == 1);
        l.setFavorateId(onAirDetailBean.getFavoriteId());
        l.setIsFavorate(onAirDetailBean.getIsFavorite());
        // Host names are joined with a space after each one, e.g. hosts "A" and "B" give "A B ".
        // Hosts stay unset for a null or empty list.
        if (onAirDetailBean.getHosts() != null && onAirDetailBean.getHosts().size() > 0) {
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < onAirDetailBean.getHosts().size(); i++) {
                builder.append(onAirDetailBean.getHosts().get(i).getHostName());
                builder.append(" ");
            }
            l.setHosts(builder.toString());
        }
        return l;
    }

}
