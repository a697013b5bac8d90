/*
 * Runnable that records a campaign through the `dao` obtained from the current context and then
 * hands the campaign and its unit id to its owner through a.access$50200. That hand-off still
 * happens when `dao` is null. Any Throwable is logged under "OperateViews" and swallowed, so the
 * hand-off is skipped when an earlier step throws.
 */
package com.mbridge.msdk.video.bt.a;

import com.mbridge.msdk.foundation.db.g;
import com.mbridge.msdk.foundation.db.j;
import com.mbridge.msdk.foundation.entity.CampaignEx;
import com.mbridge.msdk.foundation.tools.ad;

final class OperateViewsRunnable implements Runnable {
    final a owner;
    final CampaignEx campaign;

    OperateViewsRunnable(a owner, CampaignEx campaign) {
        this.owner = owner;
        this.campaign = campaign;
    }

    @Override
    public final void run() {
        try {
            j dao = j.a(g.a(com.mbridge.msdk.foundation.controller.c.m().c()));
            if (dao != null) {
                // A false result from dao.b builds a new record from the campaign's id, fca and
                // fcb, the fixed values 0 and 1 and the current time, and passes it to dao.a; a
                // true result passes only the id to dao.a.
                if (!dao.b(this.campaign.getId())) {
                    com.mbridge.msdk.foundation.entity.g record = new com.mbridge.msdk.foundation.entity.g();
                    record.a(this.campaign.getId());
                    record.b(this.campaign.getFca());
                    record.c(this.campaign.getFcb());
                    record.a(0);
                    record.d(1);
                    record.a(System.currentTimeMillis());
                    dao.a(record);
                } else {
                    dao.a(this.campaign.getId());
                }
            }
            a.access$50200(this.owner, this.campaign.getCampaignUnitId(), this.campaign);

        } catch (Throwable e) {
            ad.b("OperateViews", e.getMessage(), e);
        }
    }
}
