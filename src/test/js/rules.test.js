// The rules of 1000 in src/main/assets/rules.js: scoring and turns. Run: node --test src/test/js
const test = require('node:test');
const assert = require('node:assert');
const { scoreDice, keptPoints, keep, writeTurn } = require('../../main/assets/rules.js');

test('dice score', () => {
  assert.deepStrictEqual(scoreDice([1, 5, 2, 3, 3]), [15, 2]);
  assert.deepStrictEqual(scoreDice([1, 1, 1, 4, 6]), [100, 3]);
  assert.deepStrictEqual(scoreDice([3, 3, 3, 3, 5]), [65, 5]);
  assert.deepStrictEqual(scoreDice([2, 2, 2, 2, 2]), [200, 5]);
  assert.deepStrictEqual(scoreDice([3, 1, 4, 5, 2]), [125, 5]);
  assert.deepStrictEqual(scoreDice([6, 2, 4, 5, 3]), [250, 5]);
  assert.deepStrictEqual(scoreDice([2, 3, 4, 6, 6]), [0, 0]);
});

test('only dice that all score may be kept', () => {
  assert.strictEqual(keptPoints([1, 5]), 15);
  assert.strictEqual(keptPoints([1, 2]), 0);
  assert.strictEqual(keptPoints([4, 4, 4]), 40);
});

test('kept dice join the turn; after all five, five are rolled again', () => {
  const g = { score: 20, score_next: 15, kraska: 2 };
  assert.strictEqual(keep(g, 2), 1);
  assert.deepStrictEqual(g, { score: 35, score_next: 0, kraska: 4 });
  g.score_next = 5;
  assert.strictEqual(keep(g, 1), 5);
  assert.strictEqual(g.score, 40);
});

const player = (o) => Object.assign({ pleer_score_1: 0, blt_1: 0, entry_1: 0, barrel_1: 0, barrel_cnt_1: 0 }, o);

test('entry: points count from a turn of 50', () => {
  const g = player();
  writeTurn(g, 1, 40);
  assert.deepStrictEqual([g.pleer_score_1, g.entry_1, g.blt_1], [0, 0, 1]);
  writeTurn(g, 1, 50);
  writeTurn(g, 1, 10);
  assert.deepStrictEqual([g.pleer_score_1, g.entry_1, g.blt_1], [60, 1, 1]);
});

test('the third bolt costs 50', () => {
  const g = player({ pleer_score_1: 300, entry_1: 1, blt_1: 1 });
  writeTurn(g, 1, 0);
  assert.strictEqual(g.blt_1, 2);
  writeTurn(g, 1, 0);
  assert.deepStrictEqual([g.pleer_score_1, g.blt_1], [250, 0]);
});

test('barrel: from 880 only 1000 counts; three misses cost 100', () => {
  const g = player({ pleer_score_1: 850, entry_1: 1 });
  assert.strictEqual(writeTurn(g, 1, 40), false);
  assert.deepStrictEqual([g.pleer_score_1, g.barrel_1], [890, 1]);
  writeTurn(g, 1, 50);
  writeTurn(g, 1, 0);
  assert.deepStrictEqual([g.pleer_score_1, g.barrel_cnt_1], [890, 2]);
  writeTurn(g, 1, 20);
  assert.deepStrictEqual([g.pleer_score_1, g.barrel_1, g.barrel_cnt_1, g.blt_1], [790, 0, 0, 0]);
  Object.assign(g, { pleer_score_1: 890, barrel_1: 1 });
  assert.strictEqual(writeTurn(g, 1, 110), true);
});
