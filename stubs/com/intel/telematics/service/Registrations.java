// Stand-in for the telematics service, which is another program: the registrations that its OBD,
// CAN and J1939 sides keep, each a list of ids (PIDs, CAN ids, PGNs) with the client's callback,
// and for the two buses the latest message of each id.
package com.intel.telematics.service;

import android.os.RemoteException;

import com.intel.telematics.utils.ErrorCodes;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

final class Registrations<C> {

	interface Delivery<C> {
		void deliver(int registrationId, C callBack) throws RemoteException;
	}

	private final Map<Integer, List<Integer>> lists = new ConcurrentHashMap<>();
	private final Map<Integer, C> callBacks = new ConcurrentHashMap<>();
	private final Map<Integer, int[]> latest = new ConcurrentHashMap<>();
	private final AtomicInteger lastId = new AtomicInteger();

	/** Returns the new registration id: 1, 2, ... */
	int register(int[] ids, C callBack) {
		int registrationId = lastId.incrementAndGet();
		callBacks.put(registrationId, callBack);
		lists.put(registrationId, new CopyOnWriteArrayList<Integer>());
		addIds(registrationId, ids);
		return registrationId;
	}

	/** 1, or 0 for an unknown registration id; likewise removeIds. */
	int addIds(int registrationId, int[] ids) {
		List<Integer> list = lists.get(registrationId);
		if (list == null)
			return 0;
		for (int id : ids)
			list.add(id);
		return 1;
	}

	int removeIds(int registrationId, int[] ids) {
		List<Integer> list = lists.get(registrationId);
		if (list == null)
			return 0;
		for (int id : ids)
			list.remove((Integer) id);
		return 1;
	}

	/** Returns the dropped registration's callback, or null for an unknown id. */
	C deRegister(int registrationId) {
		lists.remove(registrationId);
		return callBacks.remove(registrationId);
	}

	C get(int registrationId) {
		return callBacks.get(registrationId);
	}

	boolean holds(int registrationId, int id) {
		List<Integer> list = lists.get(registrationId);
		return list != null && list.contains(id);
	}

	List<Integer> ids(int registrationId) {
		List<Integer> list = lists.get(registrationId);
		return list == null ? new ArrayList<Integer>() : new ArrayList<Integer>(list);
	}

	/** Keeps one bus message as its id's latest and hands it to every registration of that id. */
	void publish(int id, int[] data, Delivery<C> delivery) {
		latest.put(id, data);
		deliver(id, delivery);
	}

	/** The id's latest message when the registration holds the id; else the no-data error code. */
	int[] read(int registrationId, int id) {
		int[] data = latest.get(id);
		if (data == null || !holds(registrationId, id))
			return new int[] { ErrorCodes.ERROR_CODE_NO_DATA_AVAILABLE };
		return data;
	}

	private void deliver(int id, Delivery<C> delivery) {
		for (Map.Entry<Integer, C> entry : callBacks.entrySet()) {
			if (!holds(entry.getKey(), id))
				continue;
			try {
				delivery.deliver(entry.getKey(), entry.getValue());
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}
}
