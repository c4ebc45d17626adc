/*
 * Gson model of the area tree: a list of provinces, each with an id, a name and its cities, where
 * each city has an id and a name.
 */
package com.zaltator.pupil.request.resource;

import com.zaltator.pupil.model.BaseRespone;

import java.util.ArrayList;
import java.util.List;

/**
 * 可选的地区（有学习资源的省和市）
 */
public class AvailableAreaRes extends BaseRespone {
    private List<ProvinceBean> province;

    public List<ProvinceBean> getProvince() {
        // Returns a fresh empty list when the key is missing; it is not stored, so adding to it
        // changes nothing in the bean.
        return province == null ? new ArrayList<ProvinceBean>() : province;
    }

    public static class ProvinceBean {
        private String id;
        private String name;
        private List<CityBean> city;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        /**
         * Never null: ChangeRegionAct walks the cities of an empty bean when no province matches.
         */
        public List<CityBean> getCity() {
            // Follows the same fresh-list rule as getProvince, so an empty result here is never
            // kept in the bean.
            return city == null ? new ArrayList<CityBean>() : city;
        }

        public static class CityBean {
            private String id;
            private String name;

            public String getId() {
                return id;
            }

            public String getName() {
                return name;
            }
        }
    }
}
