/*
 * Car route holding its two end points, the ordered node locations in EPSG:3395 coordinates and
 * the edges with their travel seconds. Length comes from converting each consecutive node pair to
 * latitude and longitude and summing their distances, and travel time from summing edge seconds.
 * Both feed the humanized strings shown in route lists. The envelope and polyline methods turn the
 * same node list into map geometry, with the envelope padded by a marker size and shifted by the
 * world offset.
 */
package ru.pellatec.motorcarroute;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.TypedValue;

import java.util.ArrayList;
import java.util.List;

import ru.pellatec.Mobile4geo;
import ru.pellatec.impl.PointD;
import ru.pellatec.route.Route;
import ru.pellatec.system.HumanizeToolkit;
import ru.pellatec.system.Location;
import ru.pellatec.system.LocationToolKit;
import ru.pellatec.system.WorldOffset;
import ru.pellatec.view.EPSGConverter;
import ru.pellatec.view.impl.render.MatrixEx;
import ru.pellatec.view.impl.render.WorldTransformation;

public class MotorcarRoute extends Route {

	private EndPoint start;
	private EndPoint finish;

	private List<Location> nodes;

	private List<RouteEdge> edges;

	private List<Tip> tips;

	public MotorcarRoute(EndPoint start, EndPoint finish) {
		super();
		this.start = start;
		this.finish = finish;
		nodes = new ArrayList<Location>();
		edges = new ArrayList<RouteEdge>();
		tips = new ArrayList<Tip>();
	}

	/**
	 * Both end points start as fresh default EndPoint objects, and the three lists start empty.
	 */
	public MotorcarRoute() {
		this(new EndPoint(), new EndPoint());
	}
	
	public void setStartAndFinish(EndPoint start, EndPoint finish) {
		this.start = start;
		this.finish = finish;
	}

	public void setEndPoint(EndPoint.Type type, EndPoint ep) {
		
		if (type == EndPoint.Type.START) {
			setStart(ep);
		} else if (type == EndPoint.Type.FINISH) {
			setFinish(ep);
		}
	}
	
	/**
	 * Any type other than START or FINISH, including null, falls back to the start point.
	 */
	public EndPoint getEndPoint(EndPoint.Type type) {
		
		if (type == EndPoint.Type.START) {
			return start;
		} else if (type == EndPoint.Type.FINISH) {
			return finish;
		}
		
		return start;
	}

	@Override
	public EndPoint getStart() {
		return start;
	}

	public void setStart(EndPoint start) {
		this.start = start;
	}

	@Override
	public EndPoint getFinish() {
		return finish;
	}

	public void setFinish(EndPoint finish) {
		this.finish = finish;
	}

	public List<Location> getNodes() {
		return nodes;
	}

	public void setNodes(List<Location> nodes) {
		this.nodes = nodes;
	}

	public List<RouteEdge> getEdges() {
		return edges;
	}

	public void setEdges(List<RouteEdge> edges) {
		this.edges = edges;
	}

	public List<Tip> getTips() {
		return tips;
	}

	public void setTips(List<Tip> tips) {
		this.tips = tips;
	}

	public float getDistanceToNodeInKilometers(int end) {
		return getDistanceBetweenNodesInKilometers(0, end);
	}
	
	/**
	 * Sums the segments from node start up to node end, so end must be at most nodes.size()-1. If
	 * start equals end, or end is below start, the result is 0. For start 1 and end 3, the
	 * segments 1–2 and 2–3 are added, each converted to latitude/longitude (index 0 latitude,
	 * index 1 longitude) and divided by 1000 to give kilometers.
	 */
	public float getDistanceBetweenNodesInKilometers(int start, int end) {
		float length = 0;
		
		for(int i = start; i < end; i++) {
			double[] latLon1 = EPSGConverter.epsg3395To4326(nodes.get(i).x(), nodes.get(i).y());
			android.location.Location loc1 = new android.location.Location("");
			loc1.setLatitude(latLon1[0]);
			loc1.setLongitude(latLon1[1]);
			
			double[] latLon2 = EPSGConverter.epsg3395To4326(nodes.get(i + 1).x(), nodes.get(i + 1).y());
			android.location.Location loc2 = new android.location.Location("");
			loc2.setLatitude(latLon2[0]);
			loc2.setLongitude(latLon2[1]);
			
			length = (float) (length + LocationToolKit.distanceBetween(loc1, loc2) / 1000.0);
		}
		return length;
	}

	@Override
	public Object getExtra() {
		return this;
	}

	@Override
	public String getName() {
		return "ru.pellatec.impl.style.impl.FoundRoutesDecorator.FOUND_ROUTE_ON_MAP_SELECTION";
	}

	@Override
	public long[] getSelectedIds() {
		return new long[0];
	}

	@Override
	public boolean isEmpty() {
		return true;
	}

	@Override
	public void draw(Canvas canvas, MatrixEx transformation) {

	}
	
	/**
	 * Uses the last node index, so an empty or single-node route has length 0.
	 */
	public float getLength() {
		return getDistanceToNodeInKilometers(nodes.size() - 1); 
	}
	
	public long getTravelTime() {
		
		long time = 0;
		
		for(int i = 0; i < edges.size(); ++i) {
			time += edges.get(i).seconds;
		}
		
		return time;
	}
	
	public String getHumanizedTravelTime() {
		return HumanizeToolkit.time(getTravelTime());
	}
	
	public String getHumanizedLength() {
		return HumanizeToolkit.length(getLength());
	}
	
	public boolean isEndPointsSpecified() {
		return (start.isSpecified() && finish.isSpecified());  
	}
	
	/**
	 * Two routes are equal when their start and finish are equal, regardless of nodes, edges or
	 * tips.
	 */
	@Override
	public boolean equals(Object o) {
		if (o instanceof MotorcarRoute) {
			MotorcarRoute another = (MotorcarRoute)o;
			return start.equals(another.start) && finish.equals(another.finish);
		}
		return false;
	}
	
	/*
	 * Определить bounding box, занимаемый маршрутом
	 * @see ru.pellatec.route.Route#getEnvelope()
	 */
	@Override
	public Rect getEnvelope(){
		// Bounds start at the opposite extremes so the first node sets all four sides; top tracks
		// the smallest y and bottom the largest.
		Rect result = new Rect();
		result.left = Integer.MAX_VALUE;
		result.right = Integer.MIN_VALUE;
		result.bottom = Integer.MIN_VALUE;
		result.top = Integer.MAX_VALUE;
		
		for(Location location : nodes){
			if(location.x() < result.left){
				result.left = (int) location.x();
			}
			if(location.x() > result.right){
				result.right = (int) location.x();
			}
			if(location.y() > result.bottom){
				result.bottom = (int) location.y();
			}
			if(location.y() < result.top){
				result.top = (int) location.y();
			}
		}
		
		Resources r = Mobile4geo.getAppContext().getResources();
		// A 20 by 32 dp marker size is converted to pixels for the current display.
		int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20,  r.getDisplayMetrics());
		int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32,  r.getDisplayMetrics());
		
		//С учетом размеров маркера
		MatrixEx matrix = WorldTransformation.inverse();
		RectF markerSize = new RectF(0, 0, width, height);
		matrix.mapRect(markerSize);
		// Each side is padded by the full marker height or width.
		result.top -= markerSize.height();
		result.bottom += markerSize.height();
		result.left -= markerSize.width();
		result.right += markerSize.width();
		// Shifting by the negative world offset puts the box in the same offset-relative
		// coordinates that RouteConditions uses when testing reachability.
		result.offset(-WorldOffset.x(), -WorldOffset.y());
		
		return result;
	}
	
	@Override
	 public RectF getFloatEnvelope() {
	  return new RectF(getEnvelope());
	 }
	
	public List<PointD> asPolyline() {
		List<PointD> polyline = new ArrayList<PointD>();
		
		for(Location location : nodes) {
			polyline.add(new PointD(location.x(), location.y()));
		}
		
		return polyline;
	}
	
	/**
	 * Both bounds are inclusive: start 2 and end 4 yield three points, from nodes 2, 3 and 4.
	 */
	public List<PointD> asPolyline(int start, int end) {
		List<PointD> polyline = new ArrayList<PointD>();
		
		for(int i = start; i <= end; ++i) {
			Location location = nodes.get(i);
			polyline.add(new PointD(location.x(), location.y()));
		}
		
		return polyline;
	}
}
