package com.elnedor.stub;

import android.graphics.Bitmap;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.internal.maps.zze;
import com.google.android.gms.internal.maps.zzt;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.internal.IUiSettingsDelegate;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * 지도 그리기의 대역(stand-in): 실제 지도는 Google Play 서비스의 지도 렌더러가 그리는데, 이 기계들에는 Play 서비스가 없어
 * SupportMapFragment.getMapAsync 가 끝내 답하지 않는다. 그래서 실행(테스트)이 create() 로 만든 GoogleMap 을 화면의
 * onMapReady 에 넘겨 준다. 이 GoogleMap 은 play-services-maps 17.0.0 의 위임 인터페이스(IGoogleMapDelegate,
 * IUiSettingsDelegate, 마커 위임 zzt)를 java.lang.reflect.Proxy 로 흉내 내며, 화면이 한 일을 기록만 한다:
 * 카메라 이동(moveCamera/animateCamera: 목표 위치와 줌), clear, addMarker(넘겨받은 MarkerOptions: 위치, 제목, 아이콘, 기준점).
 * CameraUpdateFactory 와 BitmapDescriptorFactory 의 정적 위임도 심어서(zza(...)) 요청 내용을 IObjectWrapper 에 담아 돌려준다:
 * 카메라는 Camera 기록, 아이콘은 fromBitmap 에 넘어온 Bitmap 그대로. 그려지는 것은 없다.
 */
public final class MapStandIn {
    /** 카메라 요청 하나: 어떤 호출로 왔는지(moveCamera/animateCamera), 만든 함수(newLatLngZoom 등), 목표, 줌(없으면 NaN) */
    public static final class Camera {
        public final String call, how;
        public final LatLng target;
        public final float zoom;
        Camera(String call, String how, LatLng target, float zoom) {
            this.call = call; this.how = how; this.target = target; this.zoom = zoom;
        }
        @Override public String toString() { return call + ":" + how + " " + target + " z" + zoom; }
    }

    /** 받은 카메라 이동 (순서대로) */
    public final List<Camera> cameras = new ArrayList<>();
    /** 지금 지도에 있는 마커 (clear 하면 비운다) */
    public final List<MarkerOptions> markers = new ArrayList<>();
    /** clear 횟수 */
    public int clears = 0;
    /** addMarker 때마다 부른다 (화면이 같이 쓰는 마커 TextView 를 그 순간에 읽을 때) */
    public Consumer<MarkerOptions> on_marker = null;
    /** 만든 GoogleMap (화면의 onMapReady 에 넘길 것) */
    public final GoogleMap map;

    private MapStandIn() {
        install_factories();
        map = new GoogleMap(proxy(IGoogleMapDelegate.class, (p, m, a) -> {
            switch (m.getName()) {
                case "moveCamera": case "animateCamera": case "animateCameraWithCallback": case "animateCameraWithDurationAndCallback": {
                    Camera c = ObjectWrapper.unwrap((IObjectWrapper) a[0]);
                    cameras.add(new Camera(m.getName().startsWith("move") ? "moveCamera" : "animateCamera", c.how, c.target, c.zoom));
                    return null;
                }
                case "clear": clears++; markers.clear(); return null;
                case "addMarker": {
                    MarkerOptions o = (MarkerOptions) a[0];
                    markers.add(o);
                    if (on_marker != null) on_marker.accept(o);
                    // Marker ids come from the current list size, so they start at "m1" and repeat
                    // after clear. On a real GoogleMap each marker keeps a distinct id.
                    return marker(o, markers.size());
                }
                // UI settings setters have no effect here, and the getters give false or 0
                // whatever was set before.
                case "getUiSettings": return proxy(IUiSettingsDelegate.class, (p2, m2, a2) -> none(m2.getReturnType()));
                default: return none(m.getReturnType());
            }
        }));
    }

    /** 새 지도 대역. 화면에는 activity.onMapReady(stand_in.map) 로 넘긴다 */
    public static MapStandIn create() { return new MapStandIn(); }

    /** 마커 아이콘으로 넘어온 Bitmap (fromBitmap 이 아니면 null) */
    public static Bitmap icon(MarkerOptions o) {
        if (o.getIcon() == null) return null;
        Object v = ObjectWrapper.unwrap(o.getIcon().zzb());
        return v instanceof Bitmap ? (Bitmap) v : null;
    }

    /** 마지막 카메라 이동 (없으면 null) */
    public Camera last_camera() { return cameras.isEmpty() ? null : cameras.get(cameras.size() - 1); }

    // ------------------------------------------------------------------------------------ 내부
    // 마커 위임: 위치/제목은 MarkerOptions 에서 답하고 나머지는 기본값
    private static zzt marker(MarkerOptions o, int no) {
        return proxy(zzt.class, (p, m, a) -> {
            switch (m.getName()) {
                case "getId": return "m" + no;
                case "getPosition": return o.getPosition();
                case "getTitle": return o.getTitle();
                default: return none(m.getReturnType());
            }
        });
    }

    // CameraUpdateFactory / BitmapDescriptorFactory 는 정적 위임이 없으면 "not initialized" 를 던진다
    private static void install_factories() {
        CameraUpdateFactory.zza(proxy(ICameraUpdateFactoryDelegate.class, (p, m, a) -> {
            if (m.getReturnType() != IObjectWrapper.class) return none(m.getReturnType());
            LatLng target = a != null && a.length > 0 && a[0] instanceof LatLng ? (LatLng) a[0] : null;
            float zoom = m.getName().equals("newLatLngZoom") ? (Float) a[1] : m.getName().equals("zoomTo") ? (Float) a[0] : Float.NaN;
            return ObjectWrapper.wrap(new Camera("", m.getName(), target, zoom));
        }));
        // BitmapDescriptorFactory.zza 는 처음 한 번만 받는다 (이 위임은 상태가 없으므로 그대로 둔다)
        com.google.android.gms.maps.model.BitmapDescriptorFactory.zza(proxy(zze.class, (p, m, a) -> {
            if (m.getReturnType() != IObjectWrapper.class) return none(m.getReturnType());
            return ObjectWrapper.wrap(a != null && a.length == 1 ? a[0] : m.getName());   // Bitmap, 리소스 번호, 이름 또는 색(hue)
        }));
    }

    @SuppressWarnings("unchecked")
    private static <T> T proxy(Class<T> type, InvocationHandler h) {
        return (T) Proxy.newProxyInstance(MapStandIn.class.getClassLoader(), new Class<?>[]{type}, (p, m, a) -> {
            if (m.getDeclaringClass() == Object.class) {   // equals/hashCode/toString
                switch (m.getName()) {
                    case "equals": return p == a[0];
                    case "hashCode": return System.identityHashCode(p);
                    default: return type.getSimpleName() + "@stand-in";
                }
            }
            return h.invoke(p, m, a);
        });
    }

    // 돌려줄 값이 없을 때의 기본값 (asBinder 등은 null)
    private static Object none(Class<?> t) {
        if (t == boolean.class) return false;
        if (t == int.class) return 0;
        if (t == float.class) return 0f;
        if (t == long.class) return 0L;
        if (t == double.class) return 0d;
        return null;
    }
}
