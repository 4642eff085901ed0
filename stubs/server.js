// Stand-in for the GMS server, which can't be had here: the configuration lookup and the Socket.IO
// "tavern" server on one port, with the sign-in service reduced to plain checks of the handshake token.
// It keeps sessions, peer messages, attributes, subscriptions, channels and invitations in memory,
// written from the SDK's own requests and events (see the README).
// Usage: node server.js [port]   (0 or none: a free port; it prints the port once it listens)
'use strict';
const http = require('http');
const { Server } = require('socket.io');

const DAY = 24 * 60 * 60 * 1000;
const ONLINE = 0, UNREACHABLE = 1, OFFLINE = 2; // PeerOnlineState
const DELETED = '!!&@#DELETED#@&!!';

const sessions = new Map(); // userId -> the socket of its signed-in session
const lastState = new Map(); // userId -> ONLINE, UNREACHABLE or OFFLINE
const offlineMessages = new Map(); // userId -> messages kept until it signs in
const channels = new Map(); // channelId -> { members: Set of userIds, attributes: {} }

const httpServer = http.createServer((req, res) => {
  const url = new URL(req.url, 'http://127.0.0.1');
  if (url.pathname !== '/config/api/v1/gms-server') {
    res.writeHead(404).end();
    return;
  }
  const tavern = `http://127.0.0.1:${httpServer.address().port}`;
  res.writeHead(200, { 'Content-Type': 'application/json' });
  res.end(JSON.stringify({ code: 200, data: { tavernServers: [tavern] } }));
});
const io = new Server(httpServer, { allowEIO3: true, transports: ['websocket'] });

function pick(attributes, keys) {
  return Object.fromEntries(Object.entries(attributes).filter(([key]) => keys.includes(key)));
}

function emitTo(userId, event, payload) {
  const socket = sessions.get(userId);
  if (socket) socket.emit(event, payload);
  return Boolean(socket);
}

function subscribers(kind, userId) {
  return [...sessions.values()].filter((socket) => socket.data[kind].has(userId));
}

function setState(userId, state) {
  lastState.set(userId, state);
  for (const socket of subscribers('onlineSubs', userId)) {
    socket.emit('PeersOnlineStatusChanged', { status: { [userId]: state } });
  }
}

// replaces a session's user attributes and tells the subscribers what changed
function updateAttributes(socket, next) {
  const { userId, attributes } = socket.data;
  const changed = {};
  for (const key of Object.keys(attributes)) if (!(key in next)) changed[key] = DELETED;
  for (const [key, value] of Object.entries(next)) if (attributes[key] !== value) changed[key] = value;
  socket.data.attributes = next;
  if (Object.keys(changed).length === 0) return;
  for (const subscriber of subscribers('attrSubs', userId)) {
    subscriber.emit('PeersUserAttributesChanged', { attributes: { [userId]: { attributes: changed } } });
  }
}

function userAttributes(userId, keys) {
  const socket = sessions.get(userId);
  if (!socket) return { result: 6 };
  return { result: 0, attributes: keys ? pick(socket.data.attributes, keys) : socket.data.attributes };
}

// message content: binary arrives as a JSON array of byte values and is handed on as binary
function content(body) {
  const text = body.content && body.content.text;
  const binary = body.content && body.content.binary;
  if (typeof text === 'string') return { text };
  if (Array.isArray(binary) || Buffer.isBuffer(binary)) return { binary: Buffer.from(binary) };
  return null;
}

// command type -> (socket, request) => answer besides result 0, or { result: code }
const commands = {
  sendMessageToPeer(socket, body) {
    const message = content(body);
    if (!message) return { result: 7 };
    const offline = Boolean(body.option && body.option.offline);
    const msg = { fromUserId: socket.data.userId, content: message, serverReceivedTs: Date.now() };
    if (emitTo(body.targetUserId, 'MessageToPeerReceived', { msgs: [{ ...msg, option: { offline: false } }] })) return {};
    if (!offline) return { result: 3 };
    const kept = offlineMessages.get(body.targetUserId) || [];
    kept.push({ ...msg, option: { offline: true } });
    offlineMessages.set(body.targetUserId, kept);
    return { result: 4 };
  },
  setLocalUserAttributes(socket, body) {
    updateAttributes(socket, { ...body.attributes });
  },
  addOrUpdateLocalUserAttributes(socket, body) {
    updateAttributes(socket, { ...socket.data.attributes, ...body.attributes });
  },
  deleteLocalUserAttributesByKeys(socket, body) {
    const next = { ...socket.data.attributes };
    for (const key of body.attributeKeys || []) delete next[key];
    updateAttributes(socket, next);
  },
  clearLocalUserAttributes(socket) {
    updateAttributes(socket, {});
  },
  getUserAttributes(socket, body) {
    return userAttributes(body.userId);
  },
  getUserAttributesByKeys(socket, body) {
    return userAttributes(body.userId, body.attributeKeys || []);
  },
  getPeersUserAttributes(socket, body) {
    return { attributes: Object.fromEntries(body.userIds.map((id) => [id, userAttributes(id)])) };
  },
  getPeersUserAttributesByKeys(socket, body) {
    return { attributes: Object.fromEntries(body.userIds.map((id) => [id, userAttributes(id, body.attributeKeys)])) };
  },
  queryPeersOnlineStatus(socket, body) {
    return { status: Object.fromEntries(body.userIds.map((id) => [id, sessions.has(id)])) };
  },
  subscribePeersOnlineStatus(socket, body) {
    socket.data.onlineSubs = new Set(body.userIds);
    const status = Object.fromEntries(body.userIds.map((id) => [id, lastState.get(id) ?? OFFLINE]));
    setImmediate(() => socket.emit('PeersOnlineStatusChanged', { status }));
  },
  unsubscribePeersOnlineStatus(socket, body) {
    for (const id of body.userIds) socket.data.onlineSubs.delete(id);
  },
  subscribePeersUserAttributes(socket, body) {
    socket.data.attrSubs = new Set(body.userIds);
  },
  unsubscribePeersUserAttributes(socket, body) {
    for (const id of body.userIds) socket.data.attrSubs.delete(id);
  },
  queryPeersBySubscriptionOption(socket, body) {
    return { userIds: [...(body.option === 0 ? socket.data.onlineSubs : socket.data.attrSubs)] };
  },
};

function channel(channelId) {
  if (!channels.has(channelId)) channels.set(channelId, { members: new Set(), attributes: {} });
  return channels.get(channelId);
}

function emitToMembers(channelId, event, payload, except) {
  for (const member of channel(channelId).members) if (member !== except) emitTo(member, event, payload);
}

function leaveChannel(socket, channelId, reason) {
  const { members } = channel(channelId);
  socket.data.channels.delete(channelId);
  members.delete(socket.data.userId);
  emitToMembers(channelId, 'MemberLeft', { channelId, userId: socket.data.userId, reason });
  emitToMembers(channelId, 'ChannelMemberCount', { channelId, count: members.size });
}

function updateChannelAttributes(channelId, body, next) {
  channel(channelId).attributes = next;
  if (body.option && body.option.notify) {
    emitToMembers(channelId, 'ChannelAttributesUpdated', { channelId, attributes: next });
  }
}

// invitation op -> [who it goes to, the notification it arrives as]
const invitationOps = {
  send: ['invitee', 'arrived'],
  cancel: ['invitee', 'canceled'],
  accept: ['inviter', 'accepted'],
  refuse: ['inviter', 'refused'],
};

Object.assign(commands, {
  join(socket, { channelId }) {
    const { members } = channel(channelId);
    if (members.has(socket.data.userId)) return { result: 6 };
    emitToMembers(channelId, 'MemberJoined', { channelId, userId: socket.data.userId });
    members.add(socket.data.userId);
    socket.data.channels.add(channelId);
    emitToMembers(channelId, 'ChannelMemberCount', { channelId, count: members.size });
  },
  leave(socket, { channelId }) {
    if (!socket.data.channels.has(channelId)) return { result: 6 };
    leaveChannel(socket, channelId, 'Quit');
  },
  sendChannelMessage(socket, body) {
    if (!socket.data.channels.has(body.channelId)) return { result: 5 };
    const message = content(body);
    if (!message) return { result: 3 };
    const payload = { channelId: body.channelId, fromUserId: socket.data.userId, content: message, serverReceivedTs: Date.now() };
    emitToMembers(body.channelId, 'ChannelMessageReceived', payload, socket.data.userId);
  },
  getChannelMembers(socket, { channelId }) {
    if (!socket.data.channels.has(channelId)) return { result: 5 };
    return { members: [...channel(channelId).members] };
  },
  getChannelMemberCount(socket, { channelIds }) {
    return { counts: Object.fromEntries(channelIds.map((id) => [id, channels.has(id) ? channel(id).members.size : 0])) };
  },
  setChannelAttributes(socket, body) {
    updateChannelAttributes(body.channelId, body, { ...body.attributes });
  },
  addOrUpdateChannelAttributes(socket, body) {
    updateChannelAttributes(body.channelId, body, { ...channel(body.channelId).attributes, ...body.attributes });
  },
  deleteChannelAttributesByKeys(socket, body) {
    const next = { ...channel(body.channelId).attributes };
    for (const key of body.attributeKeys || []) delete next[key];
    updateChannelAttributes(body.channelId, body, next);
  },
  clearChannelAttributes(socket, body) {
    updateChannelAttributes(body.channelId, body, {});
  },
  getChannelAttributes(socket, { channelId }) {
    return { attributes: channel(channelId).attributes };
  },
  getChannelAttributesByKeys(socket, { channelId, attributeKeys }) {
    return { attributes: pick(channel(channelId).attributes, attributeKeys || []) };
  },
  invitationOp(socket, { type, invitation }) {
    const op = invitationOps[type];
    if (!op || !invitation) return { result: 3 };
    return emitTo(invitation[op[0]], 'InvitationNotify', { type: op[1], invitation }) ? {} : { result: 4 };
  },
});

function signIn(socket) {
  const query = socket.handshake.query;
  let login = {};
  try {
    login = JSON.parse(query.token || '{}');
  } catch (e) {
    login = {};
  }
  let refusal = null;
  if (!login.token) refusal = 'loginFail: InvalidToken';
  else if (!query.roomId) refusal = 'loginFail: InvalidAppId';
  else if (!login.userId) refusal = 'loginFail: InvalidArgument';
  else if (Date.now() - Number(login.timestamp) > DAY) refusal = 'loginFail: ExpiredToken';
  if (refusal) {
    socket.emit('disconnectReason', refusal);
    socket.disconnect(true);
    return;
  }
  const userId = String(login.userId);
  const previous = sessions.get(userId);
  if (previous) {
    sessions.delete(userId);
    previous.emit('disconnectReason', 'KickOff');
    previous.disconnect(true);
  }
  Object.assign(socket.data, { userId, attributes: {}, onlineSubs: new Set(), attrSubs: new Set(), channels: new Set() });
  sessions.set(userId, socket);
  socket.emit('loginSuccess');
  if (!previous) setState(userId, ONLINE);
  const kept = offlineMessages.get(userId);
  if (kept) {
    offlineMessages.delete(userId);
    socket.emit('MessageToPeerReceived', { msgs: kept });
  }

  socket.on('command', (type, body, ack) => {
    const handler = commands[type];
    const answer = handler ? handler(socket, body || {}) || {} : { result: 1 };
    if (typeof ack === 'function') ack(null, { result: 0, ...answer });
  });
  socket.on('disconnect', (reason) => {
    for (const channelId of socket.data.channels) leaveChannel(socket, channelId, 'Disconnect');
    if (sessions.get(userId) !== socket) return;
    sessions.delete(userId);
    // a sign-out closes the socket from the client; anything else is a dropped connection
    setState(userId, reason === 'client namespace disconnect' ? OFFLINE : UNREACHABLE);
  });
}

io.on('connection', signIn);

function shutdown() {
  for (const socket of sessions.values()) {
    socket.emit('disconnectReason', 'serverExit');
    socket.disconnect(true);
  }
  setTimeout(() => process.exit(0), 100);
}
process.on('SIGTERM', shutdown);
process.on('SIGINT', shutdown);

httpServer.listen(Number(process.argv[2] || 0), '127.0.0.1', () => {
  console.log(`GMS stand-in listening on port ${httpServer.address().port}`);
});
