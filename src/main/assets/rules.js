// The rules of 1000: what dice score, and what a written turn does to a player's points.
// game.html plays by them; node's test runner loads them through module.exports.

// Points of the dice d (faces 1 to 6), and how many of them score: [points, dice].
function scoreDice(d) {
  var c = [0, 0, 0, 0, 0, 0, 0], points = 0, used = 0, i;
  for (i = 0; i < d.length; i++) c[d[i]]++;
  if (d.length == 5 && c[2] == 1 && c[3] == 1 && c[4] == 1 && c[5] == 1) return [c[1] ? 125 : 250, 5];
  for (i = 1; i <= 6; i++) {
    if (c[i] >= 3) {
      points += (i == 1 ? 100 : i * 10) * [1, 2, 10][c[i] - 3];
      used += c[i];
    } else if (i == 1 || i == 5) {
      points += c[i] * (i == 1 ? 10 : 5);
      used += c[i];
    }
  }
  return [points, used];
}

// Points of dice kept from a roll: 0 unless every one of them scores.
function keptPoints(d) {
  var r = scoreDice(d);
  return r[1] == d.length ? r[0] : 0;
}

// n dice are kept from the roll: their points join the turn's, and the number of dice to roll next is
// returned; when all five have scored, all five are rolled again.
function keep(g, n) {
  g.score += g.score_next;
  g.score_next = 0;
  g.kraska = (g.kraska + n) % 5;
  return 5 - g.kraska;
}

// Player n's turn ends with points written (0: nothing). Returns true when the player has won.
function writeTurn(g, n, points) {
  var s = 'pleer_score_' + n, b = 'barrel_' + n, bc = 'barrel_cnt_' + n, blt = 'blt_' + n;
  if (g[b]) {
    if (g[s] + points >= 1000) g[s] += points;
    else if (++g[bc] == 3) {
      g[s] -= 100;
      g[b] = 0;
      g[bc] = 0;
    }
  } else if (points && (g['entry_' + n] || points >= 50)) {
    g['entry_' + n] = 1;
    g[s] += points;
    if (g[s] >= 880 && g[s] < 1000) g[b] = 1;
  } else if (++g[blt] == 3) {
    g[s] -= 50;
    g[blt] = 0;
  }
  return g[s] >= 1000;
}

if (typeof module != 'undefined') module.exports = { scoreDice: scoreDice, keptPoints: keptPoints, keep: keep, writeTurn: writeTurn };
