/*
 * Builds the /YetiSignaling/ListGames request and flattens its nested reply into plain lists and
 * values. buildBody writes UserType, an optional DeviceKey, an optional PlayAppIds list and an
 * optional MultiPlayAccounts list built from a map of app id to user ids. The Parser walks the
 * Codec-parsed reply three levels deep: GateCardViews, then each one's CardViewGroups, then each
 * group's CardViews. Along the way it turns single records into one-element lists and typed {type,
 * content} wrappers into ints, longs or booleans. It then stores the whole rewritten reply as the
 * source id string.
 */
package com.sybenex.yetisdk.signaling.request;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

import com.sybenex.yetisdk.data.Codec;
import com.sybenex.yetisdk.data.Parameters;
import com.sybenex.yetisdk.data.PermissionList;
import com.sybenex.yetisdk.packet.Iq;
import com.sybenex.yetisdk.parser.ReplyParser;
import com.sybenex.yetisdk.util.XmlBuilder;

public class ListGamesRequest extends Iq {
    // request
	private int userType;
	private String deviceKey;
	private List<String> playAppIds;
	private Map<String, List<String>> multiPlayAccounts;

	// response: single records in <GateCardViews><CardViewGroups><CardViews> become lists
	public ListGamesRequest() {
		super("/YetiSignaling/ListGames");
	}


	@Override
	protected String buildBody() {
		StringBuilder buf = new StringBuilder();

		XmlBuilder.appendIntElement(buf, "UserType", this.userType);

    if (!TextUtils.isEmpty(this.deviceKey)) {
      XmlBuilder.appendTextElement(buf, "DeviceKey", this.deviceKey);
    }

		// A null list leaves out PlayAppIds.
		if (this.playAppIds != null) {
			XmlBuilder.appendListElements(buf, "PlayAppIds", "Value", this.playAppIds);
		}

		if (this.multiPlayAccounts != null) {
			// Each map entry becomes one pre-built XML fragment holding PlayAppId and a UserIds
			// list of Value elements, and the fragments are then written as the Value items of
			// MultiPlayAccounts. Example: {"a": ["u1","u2"]} yields one fragment with PlayAppId a
			// and two UserIds values. Entries follow the map's key iteration order.
			List<String> accounts = new ArrayList<String>();
			for (String appId : this.multiPlayAccounts.keySet()) {
				StringBuilder accBuf = new StringBuilder();
				XmlBuilder.appendTextElement(accBuf, "PlayAppId", appId);
				XmlBuilder.appendListElements(accBuf, "UserIds", "Value", this.multiPlayAccounts.get(appId));
				accounts.add(accBuf.toString());
			}

			XmlBuilder.appendListElements(buf, "MultiPlayAccounts", "Value", accounts);
		}

		return buf.toString();
	}

	public void populate(int userType, String deviceKey, List<String> playAppIds, Map<String, List<String>> multiPlayAccounts) {
		this.userType = userType;
		this.deviceKey = deviceKey;
		this.playAppIds = playAppIds;
		this.multiPlayAccounts = multiPlayAccounts;
	}

	// Parser
	public static class Parser implements ReplyParser {

		@Override
		public Iq parse(XmlPullParser parser, String xml) {
			ListGamesRequest req = new ListGamesRequest();
			Parameters params = Codec.parse(xml);
			if (params.has("GateCardViews")) {
				String type = params.getParameters("GateCardViews").getString("type");
				Object obj = params.getParameters("GateCardViews").getObject("Value");
				// Only an "array"-typed wrapper is normalised: a single Parameters becomes a
				// one-element list, a PermissionList is kept, and anything else becomes an empty
				// list. The same rule is repeated below for CardViewGroups and CardViews.
				if (TextUtils.equals(type, "array")) {
					if (obj instanceof Parameters) {
						Parameters app = (Parameters) obj;
						if (app != null) {
							PermissionList appList = new PermissionList();
							appList.add(app);
							params.put("GateCardViews", appList);
						}
					} else {
						params.put("GateCardViews", (obj instanceof  PermissionList) ? obj : new PermissionList());
					}
				}

				// The loops below read each level with getList and getItem, so they rely on the
				// normalisation just above having stored a list there.
				PermissionList gateCardViews = params.getList("GateCardViews");
				for (int i=0; i<gateCardViews.size(); i++) {
					Parameters device = gateCardViews.getItem(i);
					if (device.has("CardViewGroups")) {
						type = device.getParameters("CardViewGroups").getString("type");
						obj = device.getParameters("CardViewGroups").getObject("Value");
						if (TextUtils.equals(type, "array")) {
							if (obj instanceof Parameters) {
								Parameters playAppAccount = (Parameters)obj;
								if (playAppAccount != null) {
									PermissionList tmpPlayAppAccountList = new PermissionList();
									tmpPlayAppAccountList.add(playAppAccount);
									device.put("CardViewGroups", tmpPlayAppAccountList);
								}
							} else {
								device.put("CardViewGroups", (obj instanceof PermissionList) ? obj : new PermissionList());
							}
						}
					}
					if (device.has("CardViewType")){
						if (TextUtils.equals(device.getParameters("CardViewType").getString("type"), "number")) {
							// Replaces the CardViewType wrapper with its int content.
							device.put("CardViewType", device.getParameters("CardViewType").getInt("content"));
						}
					}

					PermissionList cardViewGroups = device.getList("CardViewGroups");
					for (int j=0; j<cardViewGroups.size(); j++) {
						Parameters playAppAccount = cardViewGroups.getItem(j);
						if (playAppAccount.has("CardViews")) {
							type = playAppAccount.getParameters("CardViews").getString("type");
							obj = playAppAccount.getParameters("CardViews").getObject("Value");
							if (TextUtils.equals(type, "array")) {
								if (obj instanceof Parameters) {
									Parameters tmpBelowDeviceObj = (Parameters)obj;
									if (tmpBelowDeviceObj != null) {
										PermissionList tmpBelowDeviceObjList = new PermissionList();
										tmpBelowDeviceObjList.add(tmpBelowDeviceObj);
										playAppAccount.put("CardViews", tmpBelowDeviceObjList);
									}
								} else {
									playAppAccount.put("CardViews", (obj instanceof PermissionList) ? obj : new PermissionList());
								}
							}
							// CardViewOrder and DeviceAuthStatus are converted only for groups
							// that have CardViews, because these checks sit inside that branch.
							if (playAppAccount.has("CardViewOrder")){
								if (TextUtils.equals(playAppAccount.getParameters("CardViewOrder").getString("type"), "number")) {
									playAppAccount.put("CardViewOrder", playAppAccount.getParameters("CardViewOrder").getInt("content"));
								}
							}
							if (playAppAccount.has("DeviceAuthStatus")){
								if (TextUtils.equals(playAppAccount.getParameters("DeviceAuthStatus").getString("type"), "number")) {
									// Only content 1 becomes true; 0 or any other number becomes
									// false.
									playAppAccount.putBoolean("DeviceAuthStatus", playAppAccount.getParameters("DeviceAuthStatus").getInt("content") == 1);
								}
							}

							PermissionList cardViews = playAppAccount.getList("CardViews");
							for (int k=0; k<cardViews.size(); k++) {
								Parameters cardView = cardViews.getItem(k);
								// Each named field of a card view that is itself a Parameters is
								// inspected; fields holding plain values are left alone.
								for (int tmpK=0; tmpK<cardView.names().size(); tmpK++) {
									String tmpK2 = cardView.names().getString(tmpK);
									Object tmpK2Obj = cardView.getObject(tmpK2);

									if (tmpK2Obj instanceof Parameters) {
										Parameters tK2O = (Parameters) tmpK2Obj;

										if (tK2O.has("GameStartTime") && tK2O.getObject("GameStartTime") instanceof Parameters) {
											if (TextUtils.equals(tK2O.getParameters("GameStartTime").getString("type"), "number")) {
												// GameStartTime is read as a long, while the
												// viewport sizes below are read as ints.
												tK2O.put("GameStartTime", tK2O.getParameters("GameStartTime").getLong("content"));
											}
										}

										if (tK2O.has("ViewportWidth") && tK2O.getObject("ViewportWidth") instanceof Parameters) {
											if (TextUtils.equals(tK2O.getParameters("ViewportWidth").getString("type"), "number")) {
												tK2O.put("ViewportWidth", tK2O.getParameters("ViewportWidth").getInt("content"));
											}
										}

										if (tK2O.has("ViewportHeight") && tK2O.getObject("ViewportHeight") instanceof Parameters) {
											if (TextUtils.equals(tK2O.getParameters("ViewportHeight").getString("type"), "number")) {
												tK2O.put("ViewportHeight", tK2O.getParameters("ViewportHeight").getInt("content"));
											}
										}

										// A field that is itself a typed wrapper is replaced in
										// the card view by its plain value. Example: {type:
										// "number", content: 3} becomes 3 and {type: "boolean",
										// content: 1} becomes true; other types are left as they
										// are.
										if(tK2O.has("type")) {
											String tmpTmpK2Type = tK2O.getString("type");
											if (TextUtils.equals(tmpTmpK2Type, "number")) {
												cardView.put(tmpK2, tK2O.getInt("content"));
											} else if (TextUtils.equals(tmpTmpK2Type, "boolean")) {
												if (tK2O.getInt("content") == 1){
													cardView.putBoolean(tmpK2, true);
												} else {
													cardView.putBoolean(tmpK2, false);
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}
			// The top-level GateCardViewStatus is converted even when GateCardViews is absent.
			if (params.has("GateCardViewStatus")) {
				if (TextUtils.equals(params.getParameters("GateCardViewStatus").getString("type"), "number")) {
					params.put("GateCardViewStatus", params.getParameters("GateCardViewStatus").getInt("content"));
				}
			}
			// Unlike GetMultiPlayAccountsRequest, the whole reply object is kept, with its nested
			// lists rewritten in place.
			req.setSourceId(params.toString());
			return req;
		}
	}
}
