/*
 * Builds an in-memory table of express carriers from delimited text rows when the manager is
 * constructed, keyed by carrier code, and answers lookups and list requests from it. Each row is
 * split into seven fields and turned into an ExpressCompany. The list methods copy the map's
 * values and, where sorted, order them with CompanyComparator by initial letter then code.
 * Subscription status is not held here: each ExpressCompany asks the shared store, so the
 * subscribed and unsubscribed lists are recomputed on every call.
 */
package com.dalvelix.express.common.company;

import com.dalvelix.express.App;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class CompanyManager {
    private HashMap<String, ExpressCompany> companies;

    /**
     * Loading is eager: the whole table is parsed here, so the map is filled before any lookup and
     * is never null afterwards.
     */
    public CompanyManager() {
        loadCompanies();
    }

    /**
     * The shared instance is kept on App as companyManager. Each new CompanyManager parses and
     * rebuilds the full table again.
     */
    public static CompanyManager getInstance() {
        return App.getInstance().companyManager;
    }

    /**
     * Sorts the given list in place with a new comparator; Collections.sort is stable, so two
     * entries that compare as 0 (same initial and same code) keep their input order.
     */
    public static void sortCompanies(ArrayList<ExpressCompany> companies) {
        Collections.sort(companies, new CompanyComparator());
    }

    // Each row: code@@name@@shortName@@initial@@phone@@website@@color
    private void loadCompanies() {
        // Rows from the four arrays and the single additions are gathered into one list. Their
        // order does not change sorted output, but it decides which row wins when two rows share a
        // code, since later puts replace earlier ones.
        ArrayList<String> rawCompanies = new ArrayList<String>();
        // Phone and website may be empty: in brazilposten, "b@@@@http" splits into "b", "" and the
        // URL, leaving the phone empty.
        String[] rawCompanies1 =  {
                "auspost@@Australia Post@@\u6fb3\u6d32\u90ae\u653f@@a@@0061-3-88479045@@http://auspost.com.au@@-776907",
                "aramex@@Aramex@@Aramex@@a@@010-80418634@@http://www.aramex.com/@@-2807524",
                "annengwuliu@@\u5b89\u80fd\u7269\u6d41@@\u5b89\u80fd@@a@@400-104-0088@@http://www.ane56.com/@@-1276380",
                "aae@@AAE\u5168\u7403\u4e13\u9012@@AAE@@a@@400-610-0400@@http://cn.aaeweb.com@@-16750409",
                "anposten@@An Post@@\u7231\u5c14\u5170\u90ae\u653f@@a@@01-7057600 @@http://www.anpost.ie/AnPost/ @@-15561430",
                "bht@@BHT\u5feb\u9012@@BHT@@b@@010-58633508@@http://www.bht-exp.com/@@-5324021",
                "huitongkuaidi@@\u767e\u4e16\u5feb\u9012@@\u767e\u4e16\u5feb\u9012@@b@@400-956-5656@@http://www.800bestex.com@@-3727578"};
        Collections.addAll(rawCompanies, rawCompanies1);
        String[] rawCompanies2 = {
                "baifudongfang@@\u767e\u798f\u4e1c\u65b9@@\u767e\u798f\u4e1c\u65b9@@b@@400-706-0609@@http://www.ees.com.cn@@-4056801",
                "bpost@@bpost@@\u6bd4\u5229\u65f6\u90ae\u653f@@b@@+32 (0)2 278 50 90@@http://www.bpostinternational.com/@@-5761503",
                "brazilposten@@Brazil Post@@\u5df4\u897f\u90ae\u653f@@b@@@@http://www.correios.com.br/ @@-5801",
                "canpost@@Canada Post@@\u52a0\u62ff\u5927\u90ae\u653f@@c@@416-979-8822@@http://www.canadapost.ca@@-2414307",
                "coe@@COE@@COE@@c@@0755-83575000@@http://www.coe.com.hk@@-16514904",
                "citylink@@City-Link @@City-Link@@c@@603-5565 8399@@http://www.citylinkexpress.com/@@-6200240",
                "datianwuliu@@\u5927\u7530\u7269\u6d41@@\u5927\u7530@@d@@400-626-1166@@http://www.dtw.com.cn@@-15247455",
                "dhl@@DHL(\u4e2d\u56fd)@@DHL@@d@@800-810-8000@@http://www.cn.dhl.com@@-670180",
                "dsukuaidi@@D\u901f\u7269\u6d41@@D\u901f@@d@@0531-88636363@@http://www.d-exp.cn@@-1015040",
                "dhlde@@DHL(\u5fb7\u56fd)@@DHL@@d@@+49 (0) 180 5 345300-1*@@http://www.dhl.de/en.html@@-670180",
                "debangwuliu@@\u5fb7\u90a6\u7269\u6d41@@\u5fb7\u90a6@@d@@400-830-5555 @@http://www.deppon.com@@-13157276",
                "emsguoji@@EMS\u56fd\u9645\u4ef6@@EMS@@e@@11183@@http://www.ems.com.cn@@-16753748",
                "ems@@EMS@@EMS@@e@@11183@@http://www.ems.com.cn/@@-16753748"};
        Collections.addAll(rawCompanies, rawCompanies2);
        String[] rawCompanies3 = {
                "fedexus@@FedEx(\u7f8e\u56fd)@@FedEx@@f@@800-463-3339@@http://www.fedex.com/us/@@-12246658",
                "fedexcn@@FedEx(\u4e2d\u56fd)@@FedEx@@f@@@@@@-12246658",
                "vancl@@\u51e1\u5ba2\u8ba2\u5355@@\u51e1\u5ba2@@f@@400-600-6888@@http://www.vancl.com/@@-6482667",
                "guotongkuaidi@@\u56fd\u901a\u5feb\u9012@@\u56fd\u901a@@g@@400-111-1123@@http://www.gto365.com@@-1703918",
                "huiqiangkuaidi@@\u6c47\u5f3a\u5feb\u9012@@\u6c47\u5f3a@@h@@400-000-0177@@http://www.hq-ex.com/@@-15788466",
                "huaqikuaiyun@@\u534e\u4f01\u5feb\u8fd0@@\u534e\u4f01@@h@@400-626-2356@@http://www.hqky.co/@@-1542377",
                "hengluwuliu@@\u6052\u8def\u7269\u6d41@@\u6052\u8def@@h@@400-182-6666@@http://www.e-henglu.com@@-16550856",
                "huaxialongwuliu@@\u534e\u590f\u9f99@@\u534e\u590f\u9f99@@h@@400-716-6133@@http://www.chinadragon56.com@@-9566713",
                "hkpost@@HK Post@@\u9999\u6e2f\u90ae\u653f@@h@@(852) 2921 2222@@http://www.hongkongpost.hk@@-12538224",
                "jialidatong@@\u5609\u91cc\u7269\u6d41@@\u5609\u91cc\u7269\u6d41@@j@@400-610-3188@@http://www.kerryeas.com@@-1152512",
                "jiayunmeiwuliu@@\u52a0\u8fd0\u7f8e\u901f\u9012@@\u52a0\u8fd0\u7f8e@@j@@0769-85515555@@http://www.tms56.com@@-16777216",
                "jixianda@@\u6025\u5148\u8fbe\u7269\u6d41@@\u6025\u5148\u8fbe@@j@@021-59766363@@http://www.joust.net.cn/@@-16693361",
                "jiajiwuliu@@\u4f73\u5409\u5feb\u8fd0@@\u4f73\u5409@@j@@400-820-5566@@http://www.jiaji.com@@-1703918",
                "jinguangsudikuaijian@@\u4eac\u5e7f\u901f\u9012@@\u4eac\u5e7f@@j@@0769-83660666-60@@http://www.kke.com.hk@@-14211191",
                "jiayiwuliu@@\u4f73\u6021\u7269\u6d41@@\u4f73\u6021@@j@@400-631-9999@@http://www.jiayi56.com/@@-16747456",
                "kuaijiesudi@@\u5feb\u6377\u901f\u9012@@\u5feb\u6377@@k@@4008-333-666@@http://www.fastexpress.com.cn@@-12910592",
                "longbanwuliu@@\u9f99\u90a6\u901f\u9012@@\u9f99\u90a6@@l@@021-39283333@@http://www.lbex.com.cn@@-14868344",
                "lianhaowuliu@@\u8054\u660a\u901a\u901f\u9012@@\u8054\u660a\u901a@@l@@0769-88620000@@http://www.lhtex.com.cn@@-16753473",
                "lianbangkuaidi@@\u8054\u90a6\u5feb\u9012@@\u8054\u90a6@@l@@400-889-1888@@http://cndxp.apac.fedex.com/dxp.html@@-12246658",
                "minghangkuaidi@@\u6c11\u822a\u5feb\u9012@@\u6c11\u822a@@m@@400-817-4008@@http://www.cae.com.cn@@-16761667",
                "minbangsudi@@\u6c11\u90a6\u901f\u9012@@\u6c11\u90a6@@m@@0769-81515303@@http://www.mbex168.com/@@-16741162",
                "ganzhongnengda@@\u80fd\u8fbe\u901f\u9012@@\u80fd\u8fbe@@n@@400-620-1111@@http://www.nd56.com@@-16633997",
                "ontrac@@OnTrac@@OnTrac@@o@@800-334-5000@@http://www.ontrac.com@@-11772",
                "ocs@@OCS@@OCS@@o@@400-118-8588@@http://www.ocschina.com@@-16744244",
                "postdanmarken@@Post Danmark@@\u4e39\u9ea6\u90ae\u653f@@p@@+45 80 20 70 30 @@http://www.postdanmark.dk/en/Pages/home.aspx @@-3407871",
                "postnlcn@@PostNL@@\u8377\u5170\u90ae\u653f@@p@@@@http://www.postnl.post/details/ @@-1143808",
                "quanyikuaidi@@\u5168\u4e00\u5feb\u9012@@\u5168\u4e00@@q@@400-663-1111@@http://www.unitop-apex.com/@@-12830114",
                "quanchenkuaidi@@\u5168\u6668\u5feb\u9012@@\u5168\u6668@@q@@0769-82026703@@http://www.qckd.net/@@-14084497",
                "quanfengkuaidi@@\u5168\u5cf0\u5feb\u9012@@\u5168\u5cf0@@q@@400-100-0001@@http://www.qfkd.com.cn@@-890588"};
        Collections.addAll(rawCompanies, rawCompanies3);
        String[] rawCompanies4 = {
                "ruidianyouzheng@@\u745e\u5178\u90ae\u653f@@\u745e\u5178\u90ae\u653f@@r@@+46 8 23 22 20@@http://www.posten.se/en@@-10775834",
                "rufengda@@\u5982\u98ce\u8fbe@@\u5982\u98ce\u8fbe@@r@@400-010-6660@@http://www.rufengda.com@@-3036810",
                "swisspost@@\u745e\u58eb\u90ae\u653f@@\u745e\u58eb\u90ae\u653f@@r@@@@@@-13312",
                "royalmail@@Royal Mail@@Royal Mail@@r@@@@@@-2882556",
                "japanposten@@\u65e5\u672c\u90f5\u4fbf@@\u65e5\u672c\u90ae\u653f@@r@@+81 0570-046111@@http://www.post.japanpost.jp/english/index.html @@-3407872",
                "suer@@\u901f\u5c14\u5feb\u9012@@\u901f\u5c14@@s@@400-158-9888@@http://www.sure56.com@@-12830114",
                "shenghuiwuliu@@\u76db\u8f89\u7269\u6d41@@\u76db\u8f89@@s@@4008-222-222@@http://www.shenghui56.com@@-16758017",
                "shunfeng@@\u987a\u4e30\u901f\u8fd0@@\u987a\u4e30@@s@@95338@@http://www.sf-express.com@@-16777216",
                "shentong@@\u7533\u901a\u5feb\u9012@@\u7533\u901a@@s@@400-889-5543@@http://www.sto.cn@@-1881586",
                "kuaiyouda@@\u56db\u5ddd\u5feb\u4f18\u8fbe@@\u5feb\u4f18\u8fbe@@s@@4006-068-555@@http://www.sckyd.net/@@-141415",
                "tiantian@@\u5929\u5929\u5feb\u9012@@\u5929\u5929@@t@@400-188-8888@@http://www.ttkdex.com@@-16732180",
                "tnt@@TNT@@TNT@@t@@800-820-9868@@http://www.tnt.com.cn@@-39424",
                "tiandihuayu@@\u5929\u5730\u534e\u5b87@@\u534e\u5b87@@t@@400-808-6666@@http://www.hoau.net@@-1217504",
                "usps@@USPS@@\u7f8e\u56fd\u90ae\u653f@@u@@800-275-8777@@https://zh.usps.com@@-12674856",
                "ups@@UPS@@UPS@@u@@400-820-8388@@http://www.ups.com/cn@@-13565436",
                "xinfengwuliu@@\u4fe1\u4e30\u7269\u6d41@@\u4fe1\u4e30@@x@@400-830-6333@@http://www.xf-express.com.cn@@-16752463",
                "xinbangwuliu@@\u65b0\u90a6\u7269\u6d41@@\u65b0\u90a6@@x@@4008-000-222@@http://www.xbwl.cn@@-5978602",
                "yuntongkuaidi@@\u8fd0\u901a\u4e2d\u6e2f@@\u8fd0\u901a@@y@@0769-81156999@@http://www.ytkd168.com@@-16350528",
                "youzhengguonei@@\u90ae\u653f\u56fd\u5185\u5c0f\u5305@@\u90ae\u653f\u56fd\u5185@@y@@11185@@http://yjcx.chinapost.com.cn@@-16750011",
                "yuefengwuliu@@\u8d8a\u4e30\u7269\u6d41@@\u8d8a\u4e30@@y@@852-23909969@@http://www.yfexpress.com.hk@@-12896673",
                "yunda@@\u97f5\u8fbe\u5feb\u9012@@\u97f5\u8fbe@@y@@400-821-6789@@http://www.yundaex.com@@-13816",
                "yuanchengwuliu@@\u8fdc\u6210\u7269\u6d41@@\u8fdc\u6210@@y@@400-820-1646@@http://www.ycgwl.com/@@-12896673",
                "yuantong@@\u5706\u901a\u901f\u9012@@\u5706\u901a@@y@@95554@@http://www.yto.net.cn@@-12247453",
                "yafengsudi@@\u4e9a\u98ce\u901f\u9012@@\u4e9a\u98ce@@y@@400-628-0018@@http://www.broad-asia.net@@-16758626",
                "youzhengguoji@@\u90ae\u653f\u56fd\u9645\u90ae\u4ef6@@\u90ae\u653f\u56fd\u9645@@y@@11185@@http://intmail.183.com.cn/@@-16750011",
                "youshuwuliu@@\u4f18\u901f\u5feb\u9012@@\u4f18\u901f@@y@@400-1111-119@@http://www.uc56.com@@-11224868",
                "zhongtiewuliu@@\u4e2d\u94c1\u5feb\u8fd0@@\u4e2d\u94c1\u5feb\u8fd0@@z@@95572@@http://www.cre.cn @@-15388834",
                "zhaijisong@@\u5b85\u6025\u9001@@\u5b85\u6025\u9001@@z@@400-6789-000@@http://www.zjs.com.cn@@-12929131",
                "ztky@@\u4e2d\u94c1\u7269\u6d41@@\u4e2d\u94c1\u7269\u6d41@@z@@400-000-5566@@http://www.ztky.com @@-7095324",
                "zhongyouwuliu@@\u4e2d\u90ae\u7269\u6d41@@\u4e2d\u90ae@@z@@11183@@http://www.cnpl.com.cn@@-15761363",
                "zhongtong@@\u4e2d\u901a\u901f\u9012@@\u4e2d\u901a@@z@@400-827-0270@@http://www.zto.cn@@-15897939",
                "zengyisudi@@\u589e\u76ca\u901f\u9012@@\u589e\u76ca@@z@@4008-456-789 @@http://www.zeny-express.com/@@-16492116"};
        Collections.addAll(rawCompanies, rawCompanies4);

        // Rows added one at a time use the same seven-field layout and go through the same split
        // below.
        rawCompanies.add("jd@@\u4eac\u4e1c\u5feb\u9012@@\u4eac\u4e1c@@j@@400-603-3600@@http://www.jd-ex.com@@-3599069");
        rawCompanies.add("chengjisudi@@\u57ce\u9645\u901f\u9012@@\u57ce\u9645@@c@@4000-523-525 @@http://chengji-express.com@@-14777630");
        rawCompanies.add("feiyuanvipshop@@\u98de\u8fdc\u914d\u9001@@\u98de\u8fdc\u914d\u9001@@f@@4007-031-313@@http://www.fyps.cn/@@;-551907");
        rawCompanies.add("baishiwuliu@@\u767e\u4e16\u7269\u6d41@@\u767e\u4e16\u7269\u6d41@@b@@400-8856-561@@http://www.800best.com/@@-3727578");
        rawCompanies.add("ecmscn@@\u6613\u5ba2\u6ee1@@\u6613\u5ba2\u6ee1@@y@@86+(400) 086-1756@@http://www.trans4e.com/cn@@-15573707");
        rawCompanies.add("yundaexus@@\u7f8e\u56fd\u97f5\u8fbe@@\u7f8e\u56fd\u97f5\u8fbe@@m@@888-408-3332@@http://www.yundaex.us@@-13561");
        rawCompanies.add("rrs@@\u65e5\u65e5\u987a\u7269\u6d41@@\u65e5\u65e5\u987a@@r@@400-800-9999@@http://www.rrs.com/wl/@@-3801029");
        rawCompanies.add("zhaijibian@@\u5b85\u6025\u4fbf@@\u5b85\u6025\u4fbf@@z@@4008-56-56-56-56@@http://www.ta-q-bin.sh.cn/@@-16734834");
        rawCompanies.add("pingandatengfei@@\u5e73\u5b89\u8fbe\u817e\u98de@@\u5e73\u5b89\u8fbe\u817e\u98de@@p@@4006-230-009@@http://www.padtf.com/@@-16328441");
        rawCompanies.add("wanxiangwuliu@@\u4e07\u8c61\u7269\u6d41@@\u4e07\u8c61@@w@@4008208088@@http://www.ewinshine.com//@@-16748179");

        // A fresh map is built on each load, keyed by code, so a duplicated code keeps only the
        // last row parsed.
        companies = new HashMap<String, ExpressCompany>();

        ExpressCompany company;
        // Each row becomes one ExpressCompany; a malformed row throws here and aborts the whole
        // load, because nothing catches the failure.
        for(String row : rawCompanies)
        {
            // String.split drops trailing empty strings, so every row must end in a non-empty
            // color field, or the array has fewer than seven entries and the constructor fails on
            // index 6. Example: "royalmail@@Royal Mail@@Royal Mail@@r@@@@@@-2882556" still splits
            // into seven parts, with phone and website both empty.
            company = new ExpressCompany(row.split("@@"));
            // The key is the code field, which is the same key that findCompany and
            // ExpressCompany's subscription lookup use.
            companies.put(company.code, company);
        }
    }

    /**
     * Returns the company only for an exact, case-sensitive code match, or null when the code is
     * unknown. A null code also yields null, because the map never holds a null key.
     */
    public ExpressCompany findCompany(String code) {
        if(companies.containsKey(code)) {
            return companies.get(code);
        }
        return null;
    }

    /**
     * Copies the map values into a new list, so callers can reorder or trim it without changing
     * the map, then sorts it. HashMap iteration order is unspecified, so the sort is what makes
     * the order repeatable: "aae" precedes "auspost" (both 'A', compared by code), and any 'A'
     * company precedes any 'B' one.
     */
    public ArrayList<ExpressCompany> getSortedCompanies() {
        ArrayList<ExpressCompany> result = new ArrayList<ExpressCompany>();
        for(ExpressCompany company : companies.values()) {
            result.add(company);
        }
        sortCompanies(result);
        return result;
    }

    /**
     * The companies that are not subscribed, sorted like getSortedCompanies, so companies sharing
     * an initial stay together.
     */
    public ArrayList<ExpressCompany> getUnsubscribedCompanies() {
        // removeAll relies on equals, which ExpressCompany does not override, so it matches by
        // identity. This works because both lists hold the same instances taken from the map, and
        // removing entries keeps the remaining sorted order.
        ArrayList<ExpressCompany> result = getSortedCompanies();
        result.removeAll(getSubscribedCompanies());
        return result;
    }

    /**
     * Collects the companies whose isSubscribed is true, in HashMap iteration order and unsorted.
     * Each check reads the store's company setting, so the result reflects subscriptions at call
     * time; an empty list means none are subscribed.
     */
    public ArrayList<ExpressCompany> getSubscribedCompanies() {
        ArrayList<ExpressCompany> result = new ArrayList<ExpressCompany>();
        for(ExpressCompany company : companies.values()) {
            if(company.isSubscribed()) {
                result.add(company);
            }
        }
        return result;
    }
}
