/*
 * Receives a company lookup result for a tracking number and updates the input activity. Status 1
 * records the queried code, resolves and shows the company, then queries the order at once. Any
 * other status opens the company picker.
 */
package com.dalvelix.express.module.input;

import android.os.Handler;
import android.os.Message;

import com.dalvelix.express.common.company.CompanyManager;

/**
 * 根据单号获取物流公司
 */
class CompanyLookupHandler extends Handler {

    final InputActivity activity;

    CompanyLookupHandler(InputActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message message) {
        if (message.getData().getInt("status") == 1) {
            String companyCode = message.getData().getString("company");
            // 保存查询过的物流公司和对应的单号
            activity.lastQueriedCode = message.getData().getString("code");
            // The company code from the message must be known to CompanyManager, because the name
            // is read straight from the result.
            activity.selectedCompany = CompanyManager.getInstance().findCompany(companyCode);
            activity.companyView.setText(activity.selectedCompany.name);

            // 自动获取公司成功直接查询
            activity.queryOrder(companyCode, activity.lastQueriedCode);
        } else {
            // 如果失败就打开公司选择列表
            activity.openCompanySelect();
        }

        super.handleMessage(message);
    }

}
